package app.sync.keys

/**
 * The arrays are column names and must match the table schema; "serialized_data" appears in all
 * three arrays.
 */
object SyncKeys {
    /** DB columns for the synced range and its serialized data. */
    val syncedRangeKeys = arrayOf(
        "synced_range_oldest",
        "synced_range_latest",
        "synced_range_prev_done",
        "serialized_data"
    )

    /** Serialized data. */
    val serializedDataKeys = arrayOf("serialized_data")

    /** DB columns for poll. */
    val pollKeys = arrayOf(
        "poll_id",
        "title",
        "serialized_data"
    )
}
