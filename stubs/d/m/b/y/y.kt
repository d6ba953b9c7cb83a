// Stand-in for the UI kit's soft-keyboard helper, which is not served: b(view) hides the keyboard
// that the view's window shows.
package d.m.b.y

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object y {
    @JvmStatic
    fun b(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
