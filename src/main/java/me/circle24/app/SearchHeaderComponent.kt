/*
 * Provides the search bar header. It keeps the typed text in query and submits it to the listener
 * from two places: the search button and the keyboard's search action. Both paths skip an empty
 * query and clear the input's focus first. The close button resets query and the input and then
 * hides itself. A text change makes the close button visible again, and the caller's left-click
 * handler is bound to the layout's clear-listener slot.
 */
package me.circle24.app

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import d.m.b.t.u
import d.m.b.w.v.p1
import me.circle24.app.header.HeaderSearchComponentBinding

class SearchHeaderComponent(
    private val onLeftClick: View.OnClickListener,
    private val searchEventListener: u
) : p1() {
    /**
     * Holds the text to submit. onTextChanged updates it, and onClearClick resets it.
     */
    private var query: String = ""
    private lateinit var binding: HeaderSearchComponentBinding

    /**
     * Gives the same behavior as pressing the keyboard's search key in onEditorAction.
     */
    private fun onSearchClick(searchInput: EditText, v: View?) {
        if (query != "") {
            searchInput.clearFocus()
            searchEventListener.a(query)
        }
    }

    private fun onClearClick(searchInput: EditText, v: View) {
        this.query = ""
        searchInput.text.clear()
        // v is the close button itself, so it hides until the user types again.
        v.visibility = View.GONE
    }

    private fun onEditorAction(
        searchInput: EditText,
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (query != "") {
                searchInput.clearFocus()
                searchEventListener.a(query)
            }
        }
        // Returns true for every action id, so all editor actions count as handled, not only the
        // search action.
        return true
    }

    override fun b(
        context: Context,
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): View? {
        val _binding = HeaderSearchComponentBinding.inflate(inflater, parent, false)

        // The text field is looked up inside editTextCari, and its text and hint colors come from
        // color resources.
        val searchInput =
            _binding.editTextCari.findViewById<EditText>(R.id.search_src_text)
        searchInput.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.black800
            )
        )
        searchInput.setHintTextColor(
            ContextCompat.getColor(
                context,
                R.color.black400
            )
        )
        val closeButton = _binding.editTextCari.findViewById<ImageView>(R.id.search_close_btn)

        // MessageSearchFragment passes its back handler as onLeftClick, so this slot closes the
        // screen.
        _binding.setClearListener(onLeftClick)
        _binding.setSearchListener(View.OnClickListener {
            onSearchClick(searchInput, it)
        })
        // The lambdas capture searchInput, because binding is assigned only at the end of b.
        closeButton.setOnClickListener { v -> onClearClick(searchInput, v) }

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s != "") {
                    Log.d("onTextChanged", s.toString())
                    // Each keystroke overwrites query with the full current text, not with the
                    // changed span.
                    query = s.toString()
                    closeButton.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        searchInput.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(searchInput, v, actionId, event)
        }

        this.binding = _binding

        return _binding.rootLayout
    }
}
