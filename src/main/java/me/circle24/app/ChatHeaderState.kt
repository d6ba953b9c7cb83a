/*
 * Immutable values that v5 in ChatFragment gathers for ChannelCoverComponent.updateChannel to
 * render the chat header.
 */
package me.circle24.app

import android.view.View

class ChatHeaderState(
    val channelName: String,
    val photoUrl: String? = null,
    val coachingSlot: String? = null,
    val online: Boolean = false,
    val verified: Boolean = false,
    val coach: Boolean = false,
    val group: Boolean = false,
    val count: Int = 0,
    val clickListener : View.OnClickListener? = null,
)
