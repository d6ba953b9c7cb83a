/*
 * Builds the chat header from a data-binding layout, wiring the caller's left-click listener and
 * showing the channel photo from the initial header state. The binding exists only after c runs,
 * so bindMember and updateChannel do nothing when called before the view is created. updateChannel
 * later swaps in new header state and pushes the photo URL to the cover view again.
 */
package me.circle24.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.chat.sender.ChannelQuery
import com.sendbird.uikit.widgets.ChannelCoverView
import d.m.b.w.v.d1
import me.circle24.app.header.HeaderComponentBinding

class ChannelCoverComponent(
    private val onLeftClickListener: View.OnClickListener,
    private val onSetMember: (ChannelQuery) -> Unit,
    private var sirkaChannel: ChatHeaderState
) : d1() {
    /**
     * Stays null until c inflates the layout; every later method reaches the views through it.
     */
    private var binding: HeaderComponentBinding? = null

    override fun c(
        context: Context,
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): View? {
        super.c(context, inflater, parent, savedInstanceState);

        binding = HeaderComponentBinding.inflate(inflater, parent, false)
        binding!!.item = binding!!.item
        binding!!.setClickListener(onLeftClickListener)

        val profileView = binding!!.rootLayout.findViewById<ChannelCoverView>(R.id.profileView)
        // A missing photo URL is passed as an empty string, so h always gets a non-null value.
        profileView.h(sirkaChannel.photoUrl ?: "")


        return binding!!.rootLayout
    }

    fun bindMember(member: ChannelQuery) {
        // Each call replaces the previous listener, so a click reports only the most recently
        // bound member to onSetMember.
        binding?.setRefreshClickListener(View.OnClickListener {
            onMemberClick(member, it)
        })
    }

    private fun onMemberClick(member: ChannelQuery, view: View) {
        onSetMember(member)
    }

    fun updateChannel(channel: ChatHeaderState) {
        binding?.let { binding ->
            binding.item = channel
            val profileView = binding.rootLayout.findViewById<ChannelCoverView>(R.id.profileView)
            profileView.h(channel.photoUrl ?: "")


            // Applies the new item to the views right away instead of waiting for the next frame.
            binding.executePendingBindings()
        }
    }
}
