/*
 * Reads and writes the logs table through a shared SQLiteDatabase, wrapping each statement in a
 * cold flow. Nothing touches the database until a caller collects the flow, and the statement runs
 * again on every collection. Both insert methods go through insertRow, which replaces any row that
 * already has the same id instead of failing.
 */
package com.lorrovia.sdk.ubform.database.telemetry.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Telemetry logs in the logs table. Each flow runs its statement when collected.
 */
class LogDao(private val database: SQLiteDatabase) {

    fun insert(entity: LogEntity): Flow<Long> = flow {
        emit(insertRow(entity))
    }

    fun insertAll(entities: List<LogEntity>): Flow<List<Long>> = flow {
        emit(entities.map { insertRow(it) })
    }

    fun getLogs(): Flow<List<String>> = flow {
        val logs = ArrayList<String>()
        database.rawQuery("SELECT log FROM logs", null).use { cursor ->
            while (cursor.moveToNext()) logs.add(cursor.getString(0))
        }
        emit(logs)
    }

    fun observeCount(): Flow<Int> = flow {
        // COUNT(*) on an empty table still returns one row holding 0; the fallback to 0 only
        // covers a cursor with no rows at all.
        database.rawQuery("SELECT COUNT(*) FROM logs", null).use { cursor ->
            emit(if (cursor.moveToFirst()) cursor.getInt(0) else 0)
        }
    }

    fun deleteAll(): Flow<Int> = flow {
        emit(database.delete("logs", null, null))
    }

    private fun insertRow(entity: LogEntity): Long {
        val values = ContentValues()
        values.put("id", entity.id)
        values.put("log", entity.log)
        return database.insertWithOnConflict("logs", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
