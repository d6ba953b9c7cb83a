/*
 * Thin helpers over Android's SQLiteDatabase that send inserts, updates and deletes to the writer
 * handle and queries to the reader handle. The companion builds a quoted, parenthesised value list
 * for use in SQL text.
 */
package app.poll.source.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

abstract class DatabaseAccess<T> (
    val writer: SQLiteDatabase,
    val reader: SQLiteDatabase
) {
    /**
     * CONFLICT_REPLACE deletes any row that breaks a constraint before inserting. The result is
     * the new row id, or -1 on failure.
     */
    fun insertReplace(tableName: String, values: ContentValues): Long {
        return writer.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun insertRow(tableName: String, values: ContentValues?): Long {
        // Unlike insert, insertOrThrow throws SQLException on failure instead of returning -1.
        return writer.insertOrThrow(tableName, null, values)
    }

    fun queryRows(tableName: String,
                  columns: Array<String>?,
                  selection: String?,
                  selectionArgs: Array<String>?,
                  sortedOrder: String?): Cursor {
        // Grouping and having are not supported, so both are passed as null.
        return reader.query(
            tableName,
            columns,
            selection,
            selectionArgs,
            null,
            null,
            sortedOrder
        )
    }

    fun queryRowsWithLimit(
        tableName: String,
        columns: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortedOrder: String?,
        limit: String?
    ): Cursor {
        // The limit is SQL limit text, for example "20", or null for no limit.
        return reader.query(
            tableName,
            columns,
            selection,
            selectionArgs,
            null,
            null,
            sortedOrder,
            limit
        )
    }

    fun updateRows(tableName: String,
                   values: ContentValues,
                   whereClause: String?,
                   whereArgs: Array<String>?): Int {
        // CONFLICT_IGNORE skips rows whose update would break a constraint. The result counts only
        // the rows that were changed.
        return writer.updateWithOnConflict(
            tableName,
            values,
            whereClause,
            whereArgs,
            SQLiteDatabase.CONFLICT_IGNORE
        )
    }

    fun deleteRows(tableName: String,
                   whereClause: String?,
                   whereArgs: Array<String>?): Int {
        // A null whereClause deletes every row and returns how many were removed.
        return writer.delete(tableName, whereClause, whereArgs)
    }

    companion object {
        private object QuoteFormatter : ((Any?) -> CharSequence) {
            override fun invoke(value: Any?): CharSequence {
                // embedded quotes are doubled so a value cannot end the quoted item
                return "\"${value.toString().replace("\"", "\"\"")}\""
            }
        }

        /**
         * For example, listOf(1, "a\"b") becomes ("1","a""b"), and an empty list becomes ().
         */
        fun toSqlList(list: List<*>): String {
            return list.joinToString(
                separator = ",",
                prefix = "(",
                postfix = ")",
                transform = QuoteFormatter)
        }
    }
}
