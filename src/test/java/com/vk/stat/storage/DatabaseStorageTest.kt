/*
 * Checks the stat storage's SQLite helpers on a Robolectric database file: dropping every table,
 * rolling back a transaction whose block throws, and reading an int column by name. It also checks
 * the event id generator and the default obsolete-events strategy. Each test opens the same
 * stat.db file in the app's database directory.
 */
package com.vk.stat.storage

import android.database.sqlite.SQLiteDatabase
import com.vk.stat.strategy.ObsoleteEventsStrategy
import com.vk.stat.utils.EventIdGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseStorageTest {
    private fun db(): SQLiteDatabase =
        SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("stat.db").apply { parentFile!!.mkdirs() }, null)

    @Test
    fun dropUserTablesKeepsOnlyServiceTables() {
        val db = db()
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)")
        db.execSQL("INSERT INTO events (data) VALUES (?)", arrayOf("x"))
        db.dropAllTables()
        // android_metadata is Android's table, and sqlite_sequence exists because of
        // AUTOINCREMENT. dropAllTables is expected to leave only these two. Sorting makes the
        // check independent of listing order.
        assertEquals(listOf("android_metadata", "sqlite_sequence"), db.getTableNames().sorted())
    }

    @Test
    fun failedTransactionRollsBack() {
        val db = db()
        db.execSQL("CREATE TABLE events (id INTEGER, data TEXT)")
        runCatching {
            db.inTransaction {
                it.execSQL("INSERT INTO events (id, data) VALUES (?, ?)", arrayOf(1, "a"))
                // The check below expects the caller to see this exception as an
                // IllegalStateException, or as a subclass of it.
                throw StatRowsCountException("too many rows")
            }
        }.also { assertTrue(it.exceptionOrNull() is IllegalStateException) }
        db.rawQuery("SELECT COUNT(*) AS cnt FROM events").use {
            it.moveToFirst()
            // A count of 0 shows that the insert made before the throw was rolled back.
            assertEquals(0, it.getIntColumn("cnt"))
        }
    }

    @Test
    fun idsFollowThePreviousOneAndDefaultStrategyKeepsEvents() {
        val generator = EventIdGenerator()
        // With a previous id, the next id is that id plus one: 41 gives 42.
        assertEquals(42, generator.nextId(41))
        // With no previous id, only a range is checked, so the starting id may vary between runs.
        assertTrue(generator.nextId(null) in 1001..10_000_000)
        assertFalse(ObsoleteEventsStrategy.DEFAULT.isObsolete("v1"))
    }
}
