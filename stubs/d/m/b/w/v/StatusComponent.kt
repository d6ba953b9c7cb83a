// Stand-in for the UI kit's status component, which is not served: it makes the status frame of a
// screen and sets its state (a(status)).
package d.m.b.w.v

import android.content.Context
import android.view.View
import com.sendbird.uikit.widgets.w1

class StatusComponent {
    private var view: w1? = null

    var status: w1.b_2 = w1.b_2.NONE
        private set

    fun c(context: Context): View = w1(context, null).also {
        it.setStatus(status)
        view = it
    }

    fun a(status: w1.b_2) {
        this.status = status
        view?.setStatus(status)
    }
}
