// Stand-in for the UI kit's search header component, which is not served: a subclass makes the
// header's view in b(...), which the search fragment puts at the top of its screen.
package d.m.b.w.v

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class p1 {
    abstract fun b(context: Context, inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): View?
}
