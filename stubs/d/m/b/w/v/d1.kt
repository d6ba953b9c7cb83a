// Stand-in for the UI kit's channel header component, which is not served: c(...) builds the
// header's view (by default a title line with the channel's name); a subclass builds its own.
package d.m.b.w.v

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

open class d1 {
    private var titleView: TextView? = null

    open fun c(context: Context, inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): View? {
        val title = TextView(context)
        title.textSize = 18f
        title.setPadding(32, 24, 32, 24)
        titleView = title
        return title
    }

    /** Shows the channel's name in the default header. */
    fun setTitle(title: String) {
        titleView?.text = title
    }
}
