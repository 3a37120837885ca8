/*
 * Runs a function inside a SQLite transaction only when the returned flow is collected, and
 * commits only if the function returns without throwing.
 */
package com.lorrovia.sdk.ubform.ext

import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun <T> SQLiteDatabase.inTransaction(func: (SQLiteDatabase) -> T): Flow<T> = flow {
    beginTransaction()
    var result: T? = null
    try {
        result = func(this@inTransaction)
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
    // Emitting after endTransaction keeps the collector's code outside the transaction.
    emit(result!!)
}
