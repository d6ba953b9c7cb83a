/*
 * Opens the message search screen with MessageSearchFragment in place of the default fragment. It
 * hides the action bar and picks a dark or regular theme from the boolean returned by
 * d.m.b.o_2.t(). It then replaces whatever sits in the container with the fragment from Z0, which
 * carries the intent's extras as arguments.
 */
package me.circle24.app

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sendbird.uikit.activities.MessageSearchActivity

class SirkaMessageSearchActivity : MessageSearchActivity() {
    override fun Z0(): Fragment {
        // Copying the extras lets the fragment read channel_url from its arguments in onCreate.
        val args = if (intent != null && intent.extras != null) intent.extras else Bundle()
        val fragment = MessageSearchFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        actionBar?.hide()

        setTheme(if (d.m.b.o_2.t()) R.style.AppTheme_Dark_Sendbird else R.style.AppTheme_Sendbird)
        setContentView(R.layout.sb_activity)
        val fragment = Z0()
        // Pops any back-stack entry before replacing, so the container ends up holding only the
        // search fragment.
        supportFragmentManager.popBackStack()
        supportFragmentManager.beginTransaction()
            .replace(R.id.sb_fragment_container, fragment)
            .commit()
    }
}
