/*
 * Reads and writes stored campaigns as Flows, turning cursor rows into CampaignModel objects and
 * back. CampaignDaoImpl holds a database handle and forwards each write to CampaignDataSource,
 * adding only the JSON conversion of targeting rules and the counting of inserted rows. Reading
 * builds the whole list from one cursor before emitting it, and any failure while reading clears
 * the stored campaigns and emits an empty list.
 */
package com.lorrovia.sdk.ubform.db.dao.campaign

import android.database.sqlite.SQLiteDatabase
import com.lorrovia.sdk.ubform.eventengine.CampaignModel
import com.lorrovia.sdk.ubform.eventengine.TargetingOptionsModel
import com.lorrovia.sdk.ubform.net.parser.TargetingOptionsParser
import com.lorrovia.sdk.ubform.sdk.position.Position
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

internal class CampaignDaoImpl(
    private val database: SQLiteDatabase,
    private val campaignDataSource: CampaignDataSource,
    private val targetingOptionsParser: TargetingOptionsParser
) : CampaignDao {

    @FlowPreview
    override fun getCampaigns(): Flow<List<CampaignModel>> {
        // Each cursor that selectAll emits is read to the end, closed and turned into a one-shot
        // Flow of the list; flatMapLatest drops an inner list flow if a newer cursor arrives.
        return campaignDataSource.selectAll(database).flatMapLatest { cursor ->
            val campaignList = ArrayList<CampaignModel>()
            cursor.use {
                // A targeting rule column that is null or not valid JSON makes JSONObject throw,
                // and that error reaches the catch below.
                while (cursor.moveToNext()) {
                    val campaignModel = CampaignModel(
                        cursor.getString(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("status")),
                        cursor.getInt(cursor.getColumnIndex("timesShown")),
                        cursor.getString(cursor.getColumnIndex("targetingId")),
                        cursor.getString(cursor.getColumnIndex("formId")),
                        cursor.getString(cursor.getColumnIndex("createdAt")),
                        Position.fromString(cursor.getString(cursor.getColumnIndex("bannerPosition"))),
                        targetingOptionsParser.parse(
                            JSONObject(
                                cursor.getString(
                                    cursor.getColumnIndex("targetingRuleByteArray")
                                )
                            )
                        )
                    )
                    campaignList.add(campaignModel)
                }
                // The list is complete and use has closed the cursor before this flow emits, so
                // collectors never see a partial list.
                return@flatMapLatest flow<List<CampaignModel>> {
                    emit(campaignList)
                }
            }
        }.catch {
            // Stored campaigns could not be read: drop them and report an empty list
            clearCampaigns()
            emit(emptyList())
        }
    }

    override fun updateCampaignForm(campaignId: String, campaignFormStr: String): Flow<Int> {
        return campaignDataSource.updateFormJson(database, campaignId, campaignFormStr)
    }

    override fun updateTimesShown(campaignId: String, timesShown: Int): Flow<Int> {
        return campaignDataSource.updateTimesShown(database, campaignId, timesShown)
    }

    override fun updateTargetingRule(
        campaignId: String,
        targetingOption: TargetingOptionsModel
    ): Flow<Int> {
        // The rule is stored as the JSON text that getCampaigns later parses back with JSONObject
        // and targetingOptionsParser.
        val rule = targetingOptionsParser.toJson(targetingOption).toString()
        return campaignDataSource.updateRule(database, campaignId, rule)
    }

    override fun insertCampaigns(campaignModels: List<CampaignModel>): Flow<Int?> {
        return campaignDataSource.insertAll(database, campaignModels).flatMapLatest {
            // insertWithOnConflict returns -1 for rows that were not inserted
            val result = it.filter { campaignRowId -> campaignRowId != -1L }
            flow<Int?> {
                emit(result.size)
            }
        }
    }

    override fun clearCampaigns(): Flow<Unit?> {
        return campaignDataSource.resetCampaigns()
    }
}
