/*
 * Lifecycle callbacks for an SQLite database, with a default file name and schema version that
 * implementers may override.
 */
package app.storage

import android.database.sqlite.SQLiteDatabase

interface DatabaseHooks {

    val name: String
        get() = "sendbird_master.db"

    val version: Int
        get() = 4003

    fun onCreate(db: SQLiteDatabase)

    fun onOpen(db: SQLiteDatabase?)

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    fun close()

    fun delete()
}
