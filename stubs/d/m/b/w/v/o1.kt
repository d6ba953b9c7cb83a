// Stand-in for the UI kit's message list component, which is not served: a PagerRecyclerView of
// message rows (app.ui.binding's UserMessageBinding2), v(...) shows the channel's messages and
// s(...) scrolls to one; a long press on a row is handed to the fragment.
package d.m.b.w.v

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channel.GroupChannel
import app.core.ChatClient
import app.emoji.BaseMessage
import app.emoji.FileMessage
import app.ui.binding.PagerRecyclerBinding
import app.ui.binding.UserMessageBinding2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class o1(private val highlightScrolledTo: Boolean = false) {
    private val adapter = MessageAdapter()
    private var list: RecyclerView? = null

    /** Called with the message a row was long pressed for. */
    var onMessageLongClick: ((BaseMessage) -> Unit)? = null

    open fun c(context: Context, inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): View {
        val binding = PagerRecyclerBinding.inflateAttached(inflater, parent, false)
        binding.pager.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        binding.pager.adapter = adapter
        list = binding.pager
        return binding.root
    }

    /**
     * Shows [messages] of [channel], oldest first, then calls [done]. A list that was at its end
     * follows a newer last message; older messages loaded above leave the position alone.
     */
    open fun v(messages: List<BaseMessage>, channel: GroupChannel, done: () -> Unit) {
        val follow = list?.canScrollVertically(1) != true && messages.lastOrNull() != adapter.items.lastOrNull()
        adapter.submit(messages)
        if (follow && messages.isNotEmpty()) list?.scrollToPosition(messages.size - 1)
        done()
    }

    /** Scrolls to [message], created at [startingPoint], and marks its row when asked to. */
    open fun s(startingPoint: Long, message: BaseMessage) {
        val index = adapter.items.indexOfFirst { it.messageId == message.messageId && it.createdAt == startingPoint }
        if (index < 0) return
        if (highlightScrolledTo) {
            adapter.highlighted = message.messageId
            adapter.notifyItemChanged(index)
        }
        list?.scrollToPosition(index)
    }

    private inner class MessageAdapter : RecyclerView.Adapter<MessageAdapter.Row>() {
        var items: List<BaseMessage> = emptyList()
        var highlighted = 0L
        private val time = SimpleDateFormat("HH:mm", Locale.ROOT)

        inner class Row(val binding: UserMessageBinding2) : RecyclerView.ViewHolder(binding.root)

        fun submit(messages: List<BaseMessage>) {
            items = messages
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row =
            Row(UserMessageBinding2.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Row, position: Int) {
            val message = items[position]
            val binding = holder.binding
            val mine = message.sender?.userId == ChatClient.currentUser?.userId
            binding.nameText.text = if (mine) "" else message.sender?.nickname
            binding.messageText.text = if (message is FileMessage) "[file] " + message.name else message.message
            binding.timeText.text = if (message.messageId == 0L) "sending" else time.format(Date(message.createdAt))
            binding.root.setBackgroundColor(if (message.messageId == highlighted) HIGHLIGHT else 0)
            binding.root.setOnLongClickListener {
                onMessageLongClick?.invoke(message)
                onMessageLongClick != null
            }
        }
    }

    private companion object {
        const val HIGHLIGHT = 0x331E6FD9
    }
}
