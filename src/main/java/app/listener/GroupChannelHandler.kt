package app.listener

import app.channel.GroupChannel
import app.chat.sender.User

/**
 * This receiver can be used to manage callbacks for the GroupChannel.
 */
abstract class GroupChannelHandler : ChannelHandler() {
    /**
     * Occurs when the current user joins the `GroupChannel`.
     *
     * @param channel           A target channel on which the current user joins.
     */
    open fun onChannelEntered(channel: GroupChannel) = Unit
    /**
     * Occurs when current user exits the `GroupChannel`.
     *
     * @param channel           A target channel on which the current user exits.
     */
    open fun onChannelExited(channel: GroupChannel) = Unit
    /**
     * Occurs when a user is invited to `GroupChannel`.
     *
     * @param channel           A target `GroupChannel` on which the invitation occurred.
     * @param invitee           A single user who is invited to `GroupChannel`.
     * @param inviter           A user who sent the invitation, if any.
     */
    open fun onUserInvited(channel: GroupChannel, inviter: User?, invitee: User) = Unit
    /**
     * Occurs when a user joins `GroupChannel`.
     *
     * @param channel           A target channel on which the a user joins.
     * @param user              A `User` who joined.
     */
    open fun onUserJoined(channel: GroupChannel, user: User) = Unit
    /**
     * Occurs when a user leaves `GroupChannel`.
     *
     * @param channel           A target `GroupChannel` on which a user leaves.
     * @param user              A `User` who left.
     */
    open fun onUserLeft(channel: GroupChannel, user: User) = Unit
    /**
     * Occurs when users are invited into `GroupChannel`
     *
     * @param channel           Channel
     * @param inviter           Inviter, who invited the users, if any
     * @param invitees           Invited users
     */
    open fun onUsersInvited(channel: GroupChannel, inviter: User?, invitees: List<User>) = Unit
  /**
   * Called when a [GroupChannel] is created.
   */
  open fun onChannelCreated(channel: GroupChannel) = Unit
  /**
   * Called when retrieving [GroupChannel] is succeed.
   *
   */
  open fun onChannelsRetrieved(groupChannels: List<GroupChannel>) = Unit
  /**
   * Called when recovering [GroupChannel] is succeed.
   *
   */
  open fun onChannelActivated(channel: GroupChannel) = Unit
}
