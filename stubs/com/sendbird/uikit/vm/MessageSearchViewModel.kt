// Stand-in for the UI kit's message search view model, which is not served: it loads the channel
// and runs the SDK's message search query for it, a new query for each keyword.
package com.sendbird.uikit.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.channel.ChannelType
import app.channel.GroupChannel
import app.core.ChatClient
import app.emoji.BaseMessage
import app.error.ChatException
import app.params.MessageSearchQueryParams
import kotlin.concurrent.thread

class MessageSearchViewModel(private val channelUrl: String) : ViewModel() {
    private val channel = MutableLiveData<GroupChannel?>()
    private val results = MutableLiveData<List<BaseMessage>>()
    private val error = MutableLiveData<ChatException>()

    /** The channel once it is loaded; null when it could not be. */
    val channelLoaded: LiveData<GroupChannel?> get() = channel
    val searchResults: LiveData<List<BaseMessage>> get() = results
    val searchError: LiveData<ChatException> get() = error

    init {
        thread(name = "search-channel") {
            channel.postValue(
                runCatching {
                    ChatClient.main.channelManager.getChannelBlocking(ChannelType.GROUP, channelUrl, false, true) as GroupChannel
                }.getOrNull()
            )
        }
    }

    fun search(keyword: String) {
        val query = ChatClient.createCollectionWrapper(MessageSearchQueryParams(keyword, channelUrl = channelUrl))
        query.next { messages, e ->
            if (e != null) error.postValue(e) else results.postValue(messages.orEmpty())
        }
    }
}
