// Stand-in for the UI kit's search result list component, which is not served: a subclass makes
// the list's view in c(...) and shows results in b(list); e(adapter) hands a row's tap on to the
// search fragment.
package d.m.b.w.v

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.emoji.BaseMessage
import com.sendbird.uikit.activities.a.p0

abstract class q1 {
    var onItemClick: ((View, Int, BaseMessage) -> Unit)? = null

    abstract fun b(messageList: List<BaseMessage>)

    abstract fun c(context: Context, inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): View?

    fun e(adapter: p0) {
        adapter.onItemClick = { view, position, message -> onItemClick?.invoke(view, position, message) }
    }
}
