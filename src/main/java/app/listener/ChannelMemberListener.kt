package app.listener

import app.channel.GroupChannel
import app.collection.GroupChannelContext

/**
 * Event listener for [GroupChannelContext] member changes.
 */
interface ChannelMemberListener {

    /**
     * Delivered when members joined this [GroupChannelContext].
     *
     * @param channels the channels concerned.
     */
    fun onMembersJoined(context: GroupChannelContext, channels: List<GroupChannel>)


    /**
     * Delivered when users are invited in this [GroupChannelContext].
     *
     * @param invitees  - invited user ids.
     *
     */
    fun onMembersInvited(context: GroupChannelContext, invitees: List<String>);

    /**
     * Delivered when members left this [GroupChannelContext].
     *
     * @param channels the channels concerned.
     */
    fun onMembersLeft(context: GroupChannelContext, channels: List<GroupChannel>);
}
