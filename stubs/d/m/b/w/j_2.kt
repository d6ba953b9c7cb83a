// Stand-in for the UI kit's message search module, which is not served: it holds the parts of the
// search screen, the header (e), the result list (f, c) and the status (d).
package d.m.b.w

import d.m.b.w.v.StatusComponent
import d.m.b.w.v.p1
import d.m.b.w.v.q1

class j_2 {
    var header: p1? = null
        private set
    private var list: q1? = null
    private val status = StatusComponent()

    fun e(header: p1) {
        this.header = header
    }

    fun f(list: q1) {
        this.list = list
    }

    fun c(): q1 = checkNotNull(list) { "no result list set" }

    fun d(): StatusComponent = status
}
