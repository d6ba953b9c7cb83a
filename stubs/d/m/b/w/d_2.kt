// Stand-in for the UI kit's channel module, which is not served: it holds the parts the channel
// fragment lays out, the header (g sets another one) and the message list (d).
package d.m.b.w

import android.os.Bundle
import d.m.b.w.v.d1
import d.m.b.w.v.o1

open class d_2(arguments: Bundle) {
    var header: d1 = d1()
        private set
    private val messageList = o1(arguments.getBoolean("KEY_MESSAGE_INITIAL_ANIMATE"))

    /** The message list component. */
    fun d(): o1 = messageList

    /** Sets the header component the fragment lays out. */
    fun g(header: d1) {
        this.header = header
    }
}
