/*
 * Customizes the message search screen for one channel. Y2 creates the custom header and result
 * list and registers them with the module, and the lateinit fields are filled there. After that,
 * the header reports submitted text to onSearchSubmit, and results come back through C3, which
 * fills the list and toggles its empty view. Picking a result in A3 ends the hosting activity with
 * a result Intent that carries the message's creation time.
 */
package me.circle24.app

import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sendbird.uikit.vm.MessageSearchViewModel
import com.sendbird.uikit.widgets.w1
import d.m.b.s.y8
import d.m.b.w.v.p1

class MessageSearchFragment : y8() {
    private lateinit var header: SearchHeaderComponent;
    private lateinit var listComponent: SearchResultListComponent;
    private var channelUrl: String? = null
    /**
     * requireView throws when the fragment has no view, so the keyboard is hidden only while a
     * view exists.
     */
    private fun hideKeyboard() {
        if(view != null) {
            d.m.b.y.y.b(requireView())
        }
    }

    /**
     * Given to SearchHeaderComponent as its search listener. It receives the query only when that
     * query is non-empty.
     */
    private fun onSearchSubmit(search: String) {
        hideKeyboard()
        D3(search)
    }

    /**
     * Given to the header as its left-click handler. It closes the screen through A2.
     */
    private fun onBackClick(v: View) {
        A2()
    }


    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Reads the channel URL from the arguments, which SirkaMessageSearchActivity copies from
        // its launching intent.
        channelUrl = bundle?.getString("channel_url")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity: Activity? = this.activity
        if (activity != null) {
            val actionBar: ActionBar? = activity.actionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun j3(): String {
        // When the arguments held no channel_url, the base class value is used.
        return channelUrl ?: super.j3()
    }

    override fun u3(
        headerComponent: p1,
        viewModel: MessageSearchViewModel,
        channel: app.channel.GroupChannel?
    ) {
        // Passes the header field, not the headerComponent argument, so Y2 must already have run;
        // otherwise the lateinit access throws.
        super.u3(header, viewModel, channel)
    }

    /**
     * Runs after a search completes: it hands the results to T2().c() and then shows the list, or
     * the empty view when there are no results.
     */
    override fun C3(searchResults: List<app.emoji.BaseMessage>) {
        o()
        T2().d().a(w1.b_2.NONE)
        T2().c().b(searchResults)
        val isEmpty = searchResults.isEmpty()
        if (isEmpty) {
            listComponent.showEmpty();
        } else {
            listComponent.showResults();
        }
    }

    override fun A3(view: View, position: Int, message: app.emoji.BaseMessage) {
        // A null context means the fragment is detached, and then the click is ignored.
        if (context != null) {
            hideKeyboard()
            val result = Intent()
            // KEY_STARTING_POINT and KEY_MESSAGE_CREATEDAT both carry message.createdAt, so the
            // receiver can read the position under either key.
            result.putExtra(
                "KEY_STARTING_POINT",
                message.createdAt
            )
            result.putExtra(
                "KEY_FROM_SEARCH_RESULT",
                true
            )
            result.putExtra(
                "KEY_MESSAGE_INITIAL_ANIMATE",
                true
            )
            result.putExtra(
                "KEY_USE_HEADER_RIGHT_BUTTON",
                true
            )
            result.putExtra(
                "KEY_MESSAGE_CREATEDAT",
                message.createdAt
            )
            result.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Result code -96 goes to whoever launched the hosting activity. A2 then closes the
            // screen.
            requireActivity().setResult(-96, result)
            A2()
        }
    }

    override fun Y2(args: Bundle): d.m.b.w.j_2 {
        val resultModule = super.Y2(args)
        // The components must exist here, before the module is returned, because u3 and C3 use
        // these lateinit fields later.
        header = SearchHeaderComponent(::onBackClick, ::onSearchSubmit)
        listComponent = SearchResultListComponent()

        resultModule?.e(header);
        resultModule?.f(listComponent)

        return resultModule
    }
}
