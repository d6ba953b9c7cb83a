/*
 * Shows message search results in a paged recycler view, with an empty-state container as the
 * alternative. A single adapter is created with the component, so b can pass messages to it even
 * before c builds the views. c binds that adapter to the recycler and hands it to e. showResults
 * and showEmpty switch which of the two views is visible, and they do nothing before c runs.
 */
package me.circle24.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.sendbird.uikit.activities.a.p0
import com.sendbird.uikit.widgets.PagerRecyclerView
import d.m.b.w.v.q1

class SearchResultListComponent : q1() {
    /**
     * Lives as long as the component does, so the list handed over in b survives the view being
     * rebuilt.
     */
    private val adapter: p0 = p0()
    private var recyclerView: PagerRecyclerView? = null
    private var emptyContainer: ConstraintLayout? = null


    override fun b(messageList: List<app.emoji.BaseMessage>) {
        adapter.M(messageList)
    }

    override fun c(
        context: Context,
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.sirka_message_search_list, parent, false)


        emptyContainer = view.findViewById<ConstraintLayout>(R.id.empty_container)
        recyclerView = view.findViewById(R.id.rv_message_search)
        // A vertical linear layout is used because the results appear as a single list.
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        e(adapter)
        return view
    }

    /**
     * Shows the list and hides the empty state. MessageSearchFragment.C3 calls this for a
     * non-empty result.
     */
    fun showResults() {
        emptyContainer?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }
    fun showEmpty() {
        emptyContainer?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }
}
