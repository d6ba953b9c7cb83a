/*
 * Deletes the app's SQLite database file, found by its fixed name under the context's database
 * directory, and reports whether the deletion succeeded.
 */
package app.channel.datasource

import android.content.Context
import app.log.Logger

internal object DatabaseFiles {
    fun deleteDatabase(context: Context): Boolean {
        Logger.dev("deleteDatabase()")
        val dbFile = context.getDatabasePath("sendbird_master.db")
        val result = if (dbFile.exists()) {
            Logger.dev("deleteDatabase() dbFile exists")
            dbFile.delete()
        } else {
            Logger.dev("deleteDatabase() dbFile doesn't exist")
            // A missing file counts as success, so callers get true whether or not anything was
            // deleted.
            true
        }
        return result
    }
}
