// Stand-in for the UI kit's message search fragment, which is not served. When created it builds
// its module (Y2) and lays out the module's header, result list and status; the view model loads
// the channel of j3() (u3 when it arrives) and D3(keyword) searches its messages, handing the
// results to C3. A tapped result calls A3(view, position, message); A2 closes the screen.
package d.m.b.s

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.channel.GroupChannel
import app.emoji.BaseMessage
import com.sendbird.uikit.vm.MessageSearchViewModel
import com.sendbird.uikit.widgets.w1
import d.m.b.w.j_2
import d.m.b.w.v.p1

abstract class y8 : Fragment() {
    private lateinit var module: j_2

    private val viewModel: MessageSearchViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = MessageSearchViewModel(j3()) as T
        })[MessageSearchViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        module = Y2(arguments ?: Bundle())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        val screen = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        module.header?.b(context, inflater, screen, savedInstanceState)?.let { screen.addView(it) }
        val body = FrameLayout(context)
        val list = module.c()
        list.onItemClick = { view, position, message -> A3(view, position, message) }
        list.c(context, inflater, body, savedInstanceState)?.let { body.addView(it) }
        body.addView(module.d().c(context))
        screen.addView(body, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.channelLoaded.observe(viewLifecycleOwner) { channel ->
            module.header?.let { u3(it, viewModel, channel) }
        }
        viewModel.searchResults.observe(viewLifecycleOwner) { C3(it) }
        viewModel.searchError.observe(viewLifecycleOwner) {
            o()
            module.d().a(w1.b_2.ERROR)
        }
    }

    /** The module of the screen; a subclass may add its own parts to it. */
    open fun Y2(args: Bundle): j_2 = j_2()

    fun T2(): j_2 = module

    /** The URL of the channel that is searched, from the arguments. */
    open fun j3(): String = arguments?.getString("KEY_CHANNEL_URL").orEmpty()

    /** The channel has arrived; a channel that could not be loaded shows the error state. */
    open fun u3(header: p1, viewModel: MessageSearchViewModel, channel: GroupChannel?) {
        if (channel == null) module.d().a(w1.b_2.ERROR)
    }

    /** Searches the channel's messages for the keyword; the results reach C3. */
    open fun D3(keyword: String) {
        module.d().a(w1.b_2.LOADING)
        viewModel.search(keyword)
    }

    /** Shows the results of a search. */
    abstract fun C3(searchResults: List<BaseMessage>)

    /** Ends the loading state of a search. */
    fun o() {
        if (module.d().status == w1.b_2.LOADING) module.d().a(w1.b_2.NONE)
    }

    /** A result was tapped. */
    abstract fun A3(view: View, position: Int, message: BaseMessage)

    fun A2() {
        activity?.finish()
    }
}
