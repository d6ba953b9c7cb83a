// Stand-in for the UI kit's logger, which is not served: q(format, args) writes a formatted debug
// line to the Android log.
package d.m.b.u

import android.util.Log

object a {
    fun q(format: String, vararg args: Any?) {
        Log.d("ChatUi", String.format(format, *args))
    }
}
