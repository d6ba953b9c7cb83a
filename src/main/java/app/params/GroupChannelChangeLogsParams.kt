package app.params

import app.channel.filter.ChannelListQuery

/**
 * A change logs parameters for retrieving the latest and updated `GroupChannel` list.
 */
data class GroupChannelChangeLogsParams(
    /**
     * A filter to show group channels with ones whose custom types correspond to
     * values given with this property.
     */
    val customTypes: List<String>? = null,

    /**
     * A filter to show empty group channels that have no more messages.
     *
     * Default is `true`.
     */
    val includeEmpty: Boolean = true,

    /**
     * A filter to retrieve frozen group channels.
     *
     * Default is `true`.
     */
    val includeFrozen: Boolean = true
) {

    companion object {

        /**
         * Carries over only the custom types and the empty and frozen filters; every other setting
         * of the query is not part of the change logs params.
         */
        fun fromQuery(
            query: ChannelListQuery
        ): GroupChannelChangeLogsParams {

            return GroupChannelChangeLogsParams(
                customTypes = query.customTypes,
                includeEmpty = query.includeEmpty,
                includeFrozen = query.includeFrozen
            )
        }
    }
}
