/*
 * Runs a block inside a transaction on the given database, marking it successful only if the block
 * returns. endTransaction always runs, and without that mark the work is rolled back.
 */
package app.poll.source.dao

import android.database.sqlite.SQLiteDatabase

fun <T> runInTransaction(db: SQLiteDatabase, runnable: () -> T): T {
    try {
        db.beginTransaction()
        return runnable().also { db.setTransactionSuccessful() }
    } finally {
        db.endTransaction()
    }
}
