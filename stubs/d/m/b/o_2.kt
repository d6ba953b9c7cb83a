// Stand-in for the UI kit's global settings, which are not served: t() says whether the dark theme
// is on, which here is AppCompat's default night mode.
package d.m.b

import androidx.appcompat.app.AppCompatDelegate

object o_2 {
    @JvmStatic
    fun t(): Boolean = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
}
