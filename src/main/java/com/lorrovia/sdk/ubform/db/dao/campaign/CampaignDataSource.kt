/*
 * Runs the SQL behind campaign storage on the campaigns table: a full select, inserts that ignore
 * conflicts, single-column updates matched by _id, and a reset of the whole database. The select,
 * insert and update run in the block passed to inTransaction, whose result comes back as a Flow.
 * The three update methods differ only in the column they put into ContentValues.
 */
package com.lorrovia.sdk.ubform.db.dao.campaign

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lorrovia.sdk.ubform.db.LorroviaDatabase
import com.lorrovia.sdk.ubform.eventengine.CampaignModel
import com.lorrovia.sdk.ubform.net.parser.TargetingOptionsParser
import com.lorrovia.sdk.ubform.ext.inTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal object CampaignDataSource {

    private fun updateCampaign(
        database: SQLiteDatabase,
        campaignId: String,
        values: ContentValues
    ): Flow<Int> {
        // The id is bound as a selection argument, not joined into the SQL; update yields the
        // count of changed rows, 0 when no row has that id.
        val selection = "_id = ? "
        val selectionArgs = arrayOf(campaignId)
        return database.inTransaction {
            return@inTransaction database.update(
                "campaigns", values, selection,
                selectionArgs
            )
        }
    }

    fun resetCampaigns(): Flow<Unit?> {
        val instance = LorroviaDatabase.getInstance()
        // The reset runs as soon as this method is called, since flowOf takes an already computed
        // value; a missing database instance yields a flow of null.
        return flowOf(instance?.reset())
    }

    fun selectAll(db: SQLiteDatabase): Flow<Cursor> {
        // The cursor is handed out open, and the caller must close it, as getCampaigns does with
        // use.
        return db.inTransaction {
            it.rawQuery("SELECT * FROM campaigns", null)
        }
    }

    fun insertAll(db: SQLiteDatabase, campaigns: List<CampaignModel>): Flow<List<Long>> {
        return db.inTransaction { database ->
            return@inTransaction campaigns.map {
                val values = ContentValues()
                values.put("_id", it.id)
                values.put("status", it.status)
                values.put("timesShown", it.timesShown)
                values.put("formId", it.formId)
                // New rows start with an empty form, filled in later through updateFormJson.
                values.put("formJson", "")
                values.put(
                    "targetingRuleByteArray",
                    TargetingOptionsParser.toJson(it.targetingOptionsModel!!).toString()
                )
                values.put("targetingId", it.targetingId)
                values.put("createdAt", it.createdAt)
                values.put("bannerPosition", it.bannerPosition.position)
                // With CONFLICT_IGNORE an existing _id keeps its row and this yields -1; results
                // stay in input order.
                database.insertWithOnConflict(
                    "campaigns", null, values,
                    SQLiteDatabase.CONFLICT_IGNORE
                )
            }.toList()
        }
    }

    fun updateFormJson(
        db: SQLiteDatabase,
        campaignId: String,
        campaignFormStr: String
    ): Flow<Int> {
        val values = ContentValues()
        values.put("formJson", campaignFormStr)
        return updateCampaign(db, campaignId, values)
    }

    fun updateRule(
        db: SQLiteDatabase,
        campaignId: String,
        rule: String
    ): Flow<Int> {
        val values = ContentValues()
        values.put("targetingRuleByteArray", rule)
        return updateCampaign(db, campaignId, values)
    }

    fun updateTimesShown(
        db: SQLiteDatabase,
        campaignId: String,
        timesShown: Int
    ): Flow<Int> {
        val values = ContentValues()
        values.put("timesShown", timesShown)
        return updateCampaign(db, campaignId, values)
    }
}
