/*
 * Opens ub.db at schema version 1 through SQLiteOpenHelper, which calls onCreate only when the
 * file does not exist yet. The companion keeps one process-wide instance. The first initialize
 * call creates it from the application context, and later calls return that same object and ignore
 * the context they are given.
 */
package com.lorrovia.sdk.ubform.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's own database (ub.db): the cached campaigns and the telemetry logs.
 */
class LorroviaDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "ub.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE campaigns (_id TEXT PRIMARY KEY, status TEXT, timesShown INTEGER, formId TEXT, " +
                "formJson TEXT, targetingRuleByteArray TEXT, targetingId TEXT, createdAt TEXT, bannerPosition TEXT)"
        )
        // Log rows are keyed by id, which LogDao's replace-on-conflict insert relies on to
        // overwrite a log stored again under the same id.
        db.execSQL("CREATE TABLE logs (id TEXT PRIMARY KEY, log TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // first version
    }

    /**
     * Deletes every cached campaign.
     */
    fun reset() {
        writableDatabase.delete("campaigns", null, null)
    }

    companion object {
        private var instance: LorroviaDatabase? = null

        @Synchronized
        fun initialize(context: Context): LorroviaDatabase =
            instance ?: LorroviaDatabase(context.applicationContext).also { instance = it }

        /**
         * Null until the SDK has been initialised.
         */
        fun getInstance(): LorroviaDatabase? = instance
    }
}
