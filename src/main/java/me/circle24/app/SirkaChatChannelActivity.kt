/*
 * Hosts the chat channel screen with a custom header, message search, and analytics. onCreate sets
 * up analytics from intent extras first and then builds the ChatFragment with its header, click
 * handlers, and the intent's extras as arguments. The activity ends with a result code that tells
 * the caller what happened: -99 with pendingResult after a send, -99 with coach details after a
 * header member click, or -98 when closing with nothing sent. Tapping the header opens message
 * search through the fragment.
 */
package me.circle24.app

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import app.chat.sender.ChannelQuery
import com.sendbird.uikit.activities.ChannelActivity
import com.sendbird.uikit.activities.MessageSearchActivity
import com.mixpanel.android.mpmetrics.MixpanelAPI
import me.circle24.app.constants.MixpanelKey
import me.circle24.app.models.MixpanelUser
import org.json.JSONObject

class SirkaChatChannelActivity : ChannelActivity(), AnalyticsTracker {
    /**
     * Stays null when the token or environment extra is missing. trackEvent then does nothing.
     */
    private var sendbirdHelper: MixpanelAPI? = null
    /**
     * Set by onSendMessageHandler. A non-null value switches the close path from result -98 to
     * -99.
     */
    var pendingResult: Intent? = null

    companion object {

        private fun closeWithResult(activity: SirkaChatChannelActivity, view: View?){

            if (activity.pendingResult != null) {
                activity.setResult(-99, activity.pendingResult)
                activity.finish()
                return
            }


            activity.setResult(-98)
            activity.finish()
        }

        private fun openMessageSearch(view: ChatFragment, channelUrl: String?, btn: View?) {
            // Both the context and the channel URL are force-unwrapped, so a detached fragment or
            // a missing KEY_CHANNEL_URL throws here.
            val context = view.context!!
            val intent =
                MessageSearchActivity.b1(
                    context,
                    SirkaMessageSearchActivity::class.java,
                    channelUrl!!
                )
            // The request code is -95, and the search screen replies with result -96.
            view.startActivityForResult(intent, -95)
        }
    }

    private fun setupChannelFragment() {
        val channelUrl = intent.getStringExtra("KEY_CHANNEL_URL")

        // The header starts with an empty state, which ChannelCoverComponent turns into an empty
        // photo URL.
        val headerState = ChatHeaderState("")
        val customHeaderComponent = ChannelCoverComponent(
            View.OnClickListener { view: View? -> closeWithResult(this, view) },
            this::onSetMessage,
            headerState
        )

        val fragment = ChatFragment()
        fragment.channelUrl = channelUrl
        fragment.customHeaderComponent = customHeaderComponent
        fragment.sendMessageListener = this::onSendMessageHandler
        fragment.messageClickListener = ::onSetMessage
        fragment.analyticsTracker = this
        fragment.headerClickListener =
            View.OnClickListener { view: View? ->
                openMessageSearch(
                    fragment,
                    channelUrl,
                    view
                )
            }


        if (intent != null && intent.hasExtra(
                "KEY_FROM_SEARCH_RESULT"
            )
        ) {
            intent.getBooleanExtra(
                "KEY_FROM_SEARCH_RESULT", true
            )
            intent.putExtra(
                "KEY_USE_HEADER_RIGHT_BUTTON",
                true
            )
            intent.putExtra(
                "KEY_MESSAGE_INITIAL_ANIMATE",
                true
            )
        }

        val args = if (intent != null && intent.extras != null) intent.extras else Bundle()
        d.m.b.u.a.q("args all %s", args)
        fragment.arguments = args

        // The fragment is tagged with the channel URL and replaces whatever was in the container.
        supportFragmentManager.beginTransaction().replace(R.id.sb_fragment_container, fragment, channelUrl).commit()
    }

    /**
     * Passed to both the header and the fragment's message clicks. It reads the member's userId as
     * coachId and logs an event, then finishes with -99 and "open_coach_detail".
     */
    private fun onSetMessage(channel: ChannelQuery) {
        val result = Intent()
        result.putExtra("result", "open_coach_detail")
        result.putExtra("coachId", channel.userId)
        trackEvent("Chat Room Coach Info Detail Click")
        setResult(-99, result)
        finish()
    }

    private fun onSendMessageHandler(role: String) {
        // Each send creates a new Intent, so only the most recent role is returned.
        pendingResult = Intent()
        Log.d("onSendMessageHandler", role)
        pendingResult?.putExtra("on_send_message", role)
    }

    override fun trackEvent(name: String, params: JSONObject?) {
       sendbirdHelper?.track(name, params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        actionBar?.hide()

        // The layout must be set before setupChannelFragment so that sb_fragment_container exists
        // for the transaction.
        setContentView(R.layout.sb_activity);

        val token = intent.getStringExtra(MixpanelKey.MIXPANEL_TOKEN.name)
        val mixpanelEnv = intent.getStringExtra(MixpanelKey.MIXPANEL_ENV.name)
        val mixpanelUser = intent.getSerializableExtra(MixpanelKey.MIXPANEL_USER.name)

        // The type check yields null when the extra is missing or of another class.
        val mixpanelUserAllowed =  if (mixpanelUser is MixpanelUser) { mixpanelUser as MixpanelUser } else { null }

        // Analytics is set up only when both token and environment are present, and each event
        // carries Environment as a super property.
        if (token != null && mixpanelEnv != null) {
            sendbirdHelper = MixpanelAPI.getInstance(this, token, true)
            val properties = JSONObject()
            properties.put("Environment", mixpanelEnv)
            sendbirdHelper?.registerSuperProperties(properties)
        }

        if (mixpanelUserAllowed != null) {
            // Identifying the user does nothing when sendbirdHelper was never created.
            sendbirdHelper?.people?.identify(mixpanelUserAllowed.userId)
        }

        // Runs last so the fragment gets this activity as an already configured tracker.
        setupChannelFragment()
    }
}
