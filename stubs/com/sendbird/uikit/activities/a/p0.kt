// Stand-in for the UI kit's search result adapter, which is not served: M(list) sets the rows; a
// row is a message preview that shows the sender and the text of one message, and its tap goes to
// onItemClick.
package com.sendbird.uikit.activities.a

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.emoji.BaseMessage
import app.ui.binding.MessagePreviewBinding

class p0 : RecyclerView.Adapter<p0.Row>() {
    private var items: List<BaseMessage> = emptyList()

    var onItemClick: ((android.view.View, Int, BaseMessage) -> Unit)? = null

    class Row(binding: MessagePreviewBinding) : RecyclerView.ViewHolder(binding.root) {
        val text = TextView(binding.root.context).also { binding.preview.addView(it) }
    }

    fun M(messages: List<BaseMessage>) {
        items = messages.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row =
        Row(MessagePreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val message = items[position]
        holder.text.text = listOfNotNull(message.sender?.nickname, message.message).joinToString(": ")
        holder.itemView.setOnClickListener { view ->
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) onItemClick?.invoke(view, at, items[at])
        }
    }
}
