package app.channel.filter

import app.core.SortOrder

/**
 * numValue is the integer form of the order and value is the string form; each has its own lookup
 * in the companion.
 */
enum class ChannelListOrder(internal val numValue: Int, val value: String) {

    /**
     * This entry has no doc comment; fromNumValue and fromValue never return it for unknown input,
     * because both fall back to LATEST_LAST_MESSAGE.
     */
    CHRONOLOGICAL(0, "chronological"),
    /** Order by latest last message, descending. */
    LATEST_LAST_MESSAGE(1, "latest_last_message"),
    /** Order by channel name */
    CHANNEL_NAME_ALPHABETICAL(2, "channel_name_alphabetical"),
    /** Order by metadata value of key */
    METADATA_VALUE_ALPHABETICAL(3, "metadata_value_alphabetical");

    /** Returns the sort order direction of a valid order enum value. */
    val channelSortOrder: SortOrder
        get() = when (this) {
            // Only alphabetical-by-name sorts ascending; every other order, including
            // METADATA_VALUE_ALPHABETICAL, reports DESC.
            CHANNEL_NAME_ALPHABETICAL -> SortOrder.ASC
            else -> SortOrder.DESC
        }

    companion object {
        /** Returns a valid enum for the provided num value. If a null value is given, or a value not defined in the enum provided, a default value is used. */
        fun fromNumValue(numValue: Int?): ChannelListOrder {
            // A null numValue matches no entry, so it falls back to LATEST_LAST_MESSAGE; for
            // example, 7 and null both give LATEST_LAST_MESSAGE.
            return values().find { it.numValue == numValue } ?: LATEST_LAST_MESSAGE
        }

        /** Returns a valid enum for the provided string value. If a null value is given, or a value not defined in the enum provided, a default value is used. */
        fun fromValue(value: String?): ChannelListOrder {
            // Matching ignores case, so "Channel_Name_Alphabetical" resolves to
            // CHANNEL_NAME_ALPHABETICAL.
            return values().find { it.value.equals(value, ignoreCase = true) } ?: LATEST_LAST_MESSAGE
        }
    }
}
