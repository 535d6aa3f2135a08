/*
 * SQLite helpers for this package. They drop every table except the SQLite and Android service
 * tables inside a transaction, list table names from sqlite_master, and read cursor values by
 * column name.
 */
package com.vk.stat.storage

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

internal fun SQLiteDatabase.dropUserTables() = inTransaction {
    getTableNames()
        // service tables of SQLite and Android are kept
        .filterNot { it == "android_metadata" || it == "sqlite_sequence" }
        .forEach {
            execSQL("DROP TABLE IF EXISTS $it")
        }
}

internal fun SQLiteDatabase.dropAllTables() = inTransaction {
    dropUserTables()
}

/**
 * The transaction is marked successful only if action returns normally. If it throws,
 * endTransaction still runs without that mark, so the changes roll back and the exception
 * propagates.
 */
internal fun <R> SQLiteDatabase.inTransaction(action: (SQLiteDatabase) -> R): R {
    beginTransactionNonExclusive()
    try {
        val result = action(this)
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}

/**
 * A null cursor gives an empty list. Otherwise the first column of each row is copied and use
 * closes the cursor.
 */
internal fun SQLiteDatabase.getTableNames(): List<String> = rawQuery(
    "SELECT name FROM sqlite_master WHERE type='table'"
)?.use { cursor ->
    ArrayList<String>(cursor.count).apply {
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                add(cursor.getString(0))
                cursor.moveToNext()
            }
        }
    }
} ?: ArrayList()

internal fun SQLiteDatabase.rawQuery(sql: String) = rawQuery(sql, null)

/**
 * getColumnIndexOrThrow throws IllegalArgumentException for an absent column, and the other two
 * getters below do the same.
 */
internal fun Cursor.getIntColumn(column: String) = getInt(getColumnIndexOrThrow(column))

internal fun Cursor.getLongColumn(column: String) = getLong(getColumnIndexOrThrow(column))

internal fun Cursor.getStringColumn(column: String): String = getString(getColumnIndexOrThrow(column))
