package api.request.body

/**
 * REST endpoints, relative to the API base URL. Each path is a format template: one %s for every
 * CHANNELURL, USERID or MESSAGEID in the name, filled in name order by the request.
 */
enum class ApiEndpoint(private val path: String) {
    /**
     * These entries carry no %s, so their path is used as is.
     */
    EMOJI_CATEGORIES("/emoji_categories"),
    SDK_STATISTICS("/sdk/statistics"),
    SEARCH_MESSAGES("/search/messages"),
    STORAGE_FILE("/storage/file"),

    USERS("/users"),
    USERS_USERID("/users/%s"),
    USERS_USERID_MYGROUPCHANNELS("/users/%s/my_group_channels"),
    USERS_USERID_MYGROUPCHANNELS_CHANGELOGS("/users/%s/my_group_channels/changelogs"),
    /**
     * Two arguments: the user ID first, then the channel URL, as the name orders them.
     */
    USERS_USERID_PUSHPREFERENCE_CHANNELURL("/users/%s/push_preference/%s"),
    USERS_USERID_SESSION_KEY("/users/%s/session_key"),

    GROUPCHANNELS("/group_channels"),
    GROUPCHANNELS_CHANNELURL("/group_channels/%s"),
    GROUPCHANNELS_CHANNELURL_BAN("/group_channels/%s/ban"),
    /**
     * url(false) gives "/v3/group_channels/%s/ban/%s" and url(true)
     * "/v3/sdk/group_channels/%s/ban/%s"; the channel URL fills the first %s.
     */
    GROUPCHANNELS_CHANNELURL_BAN_USERID("/group_channels/%s/ban/%s"),
    GROUPCHANNELS_CHANNELURL_FREEZE("/group_channels/%s/freeze"),
    GROUPCHANNELS_CHANNELURL_INVITE("/group_channels/%s/invite"),
    GROUPCHANNELS_CHANNELURL_LEAVE("/group_channels/%s/leave"),
    GROUPCHANNELS_CHANNELURL_MEMBERS("/group_channels/%s/members"),
    GROUPCHANNELS_CHANNELURL_MESSAGES("/group_channels/%s/messages"),
    GROUPCHANNELS_CHANNELURL_MESSAGES_CHANGELOGS("/group_channels/%s/messages/changelogs"),
    GROUPCHANNELS_CHANNELURL_MESSAGES_GAP("/group_channels/%s/messages/gap"),
    /**
     * The channel URL comes first, then the message ID.
     */
    GROUPCHANNELS_CHANNELURL_MESSAGES_MESSAGEID("/group_channels/%s/messages/%s"),
    GROUPCHANNELS_CHANNELURL_MESSAGES_MESSAGEID_REACTIONS("/group_channels/%s/messages/%s/reactions"),
    GROUPCHANNELS_CHANNELURL_MUTE("/group_channels/%s/mute"),
    GROUPCHANNELS_CHANNELURL_MUTE_USERID("/group_channels/%s/mute/%s"),
    GROUPCHANNELS_CHANNELURL_OPERATORS("/group_channels/%s/operators"),

    /**
     * Unlike GROUPCHANNELS, open channels have no list endpoint here; every path starts with a
     * channel URL.
     */
    OPENCHANNELS_CHANNELURL("/open_channels/%s"),
    OPENCHANNELS_CHANNELURL_BAN("/open_channels/%s/ban"),
    OPENCHANNELS_CHANNELURL_BAN_USERID("/open_channels/%s/ban/%s"),
    OPENCHANNELS_CHANNELURL_MESSAGES("/open_channels/%s/messages"),
    OPENCHANNELS_CHANNELURL_MESSAGES_CHANGELOGS("/open_channels/%s/messages/changelogs"),
    OPENCHANNELS_CHANNELURL_MESSAGES_MESSAGEID("/open_channels/%s/messages/%s"),
    OPENCHANNELS_CHANNELURL_MESSAGES_MESSAGEID_REACTIONS("/open_channels/%s/messages/%s/reactions"),
    OPENCHANNELS_CHANNELURL_MUTE("/open_channels/%s/mute"),
    OPENCHANNELS_CHANNELURL_MUTE_USERID("/open_channels/%s/mute/%s"),
    OPENCHANNELS_CHANNELURL_OPERATORS("/open_channels/%s/operators"),
    OPENCHANNELS_CHANNELURL_PARTICIPANTS("/open_channels/%s/participants");

    /** The endpoint of the public API. */
    fun publicUrl(): String = url(false)

    /** With [sdk], the same endpoint under the SDK's own route, which serves it without a session key. */
    fun url(sdk: Boolean): String = (if (sdk) "/v3/sdk" else "/v3") + path
}
