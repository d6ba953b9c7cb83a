package app.channel

/** What identifies a channel outside the SDK: its URL, type and name. */
data class ChannelInfo(val url: String, val channelType: ChannelType, val name: String)
