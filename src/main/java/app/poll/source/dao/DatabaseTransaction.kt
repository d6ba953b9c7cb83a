package app.poll.source.dao

import android.database.sqlite.SQLiteDatabase

/**
 * endTransaction commits only if setTransactionSuccessful ran, so an exception from runnable rolls
 * everything back.
 */
fun <T: Any> SQLiteDatabase.runInTransaction(runnable: () -> T): T {
    try {
        beginTransaction()
        return runnable().also { setTransactionSuccessful() }
    } finally {
        endTransaction()
    }
}
