package app.listener

import app.channel.OpenChannel
import app.chat.sender.User

/**
 * This receiver can be used to manage callbacks for the `OpenChannel`.
 */
abstract class OpenChannelHandler: ChannelHandler() {
    /**
     * Occurs when `OpenChannel`s are retrieved.
     *
     * @param openChannels The retrieved `OpenChannel` object list.
     */
    open fun onOpenChannelsRetrieved(openChannels: List<OpenChannel>) = Unit
    /**
     * Occurs when a user enter `OpenChannel`.
     *
     * @param channel   A target `OpenChannel` on which the user enters.
     * @param user      An `User` who enters to the `OpenChannel`.
     */
    open fun onUserEntered(channel: OpenChannel, user: User) = Unit
    /**
     * Occurs when a user exit `OpenChannel`.
     *
     * @param channel   A target `OpenChannel` on which the user exits.
     * @param user      An `User` who exited from the `OpenChannel`.
     */
    open fun onUserExited(channel: OpenChannel, user: User) = Unit
}
