/*
 * A chat screen extending p8 that sends analytics events for message actions, fills a custom
 * channel header from the channel's members, and scrolls to a message passed back from another
 * screen. Y2 keeps the list component and attaches the custom header. Z2 feeds each emitted
 * message batch into onMessagesLoaded. onActivityResult stores a creation time in
 * pendingStartingPoint, which scrollToPendingMessage uses after a later load. v5 builds a
 * ChatHeaderState from the members and pushes it to the header when that header is a
 * ChannelCoverComponent; it also writes inputText, which O5 passes to sendMessageListener.
 */
package me.circle24.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.sendbird.uikit.vm.i2
import app.chat.sender.User
import app.channel.GroupChannel
import app.emoji.BaseMessage
import app.params.UserMessageCreateParams
import app.params.UserMessageUpdateParams
import d.m.b.s.p8
import d.m.b.u.a
import d.m.b.w.d_2
import d.m.b.w.v.d1
import d.m.b.w.v.o1
import java.util.Calendar
import java.util.Locale

class ChatFragment : p8() {
    /**
     * Channel to show; when it is null, J3 falls back to the superclass value.
     */
    var channelUrl:String? = null
    var customHeaderComponent: ChannelCoverComponent? = null
    var messageClickListener: ((app.chat.sender.ChannelQuery) -> Unit)? = null
    /**
     * Passed into each ChatHeaderState built in v5, so it only takes effect if it is set before v5
     * runs.
     */
    var headerClickListener: View.OnClickListener? = null
    /**
     * Assigned only in Y2; until then onMessagesLoaded keeps the messages but skips updating the
     * list.
     */
    var messageListComponent: o1? = null
        private set
    /**
     * Creation time of the message to scroll to; set in onActivityResult and cleared only once a
     * loaded message matches it.
     */
    private var pendingStartingPoint: Long? = null
    var analyticsTracker: AnalyticsTracker? = null
    /**
     * Latest batch from onMessagesLoaded, which scrollToPendingMessage searches.
     */
    private var messages: List<BaseMessage> = emptyList()

    var sendMessageListener: ((String) -> Unit)? = null
    /**
     * Starts empty and is overwritten in v5 with the role of the last member whose role is admin
     * or coach; O5 reads it.
     */
    var inputText = ""

    /**
     * Replaces the cached messages on every emission, then hands them to the list component with a
     * callback that retries the pending scroll; U2().C() is asserted non-null here.
     */
    private fun onMessagesLoaded(msgData: i2.f_2) {
        messages = msgData.a()
        val component = messageListComponent ?: return
        component.v(
            messages,
            U2().C()!!
        ) { scrollToPendingMessage() }
    }

    /**
     * Matches on exact createdAt, so the pending point survives until a batch contains that
     * message; for example, 1700 stays pending while only 1600 and 1800 are loaded.
     */
    private fun scrollToPendingMessage() {
        val startingPoint = pendingStartingPoint ?: return
        val message = messages.firstOrNull { it.createdAt == startingPoint } ?: return
        messageListComponent?.s(startingPoint, message)
        pendingStartingPoint = null
    }

    override fun Y2(args: Bundle): d_2 {
        val module = super.Y2(args)
        // Copied to a local so the null check below can smart-cast it, which the mutable property
        // does not allow.
        val customHeaderComponent = customHeaderComponent
        messageListComponent = module.d()
        if (customHeaderComponent != null) {
            module.g(customHeaderComponent)
        }
        return module
    }

    override fun Z2(): i2 {
        val viewModel = super.Z2()
        // Observed with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        viewModel.F().observe(this) { msgData ->
            onMessagesLoaded(msgData)
        }
        return viewModel
    }

    override fun H3(message: BaseMessage) {
        super.H3(message)
        analyticsTracker?.trackEvent("Delete Message Click")
    }

    override fun J3(): String {
        return channelUrl?:super.J3()
    }

    override fun N5(uri: Uri) {
        super.N5(uri)
        analyticsTracker?.trackEvent("Send Files Click")
    }

    /**
     * After the superclass handles the send, sendMessageListener receives inputText rather than
     * the text in params.
     */
    override fun O5(params: UserMessageCreateParams) {
        Log.d("onSendMessage", inputText)
        super.O5(params)
        sendMessageListener?.invoke(inputText)
        analyticsTracker?.trackEvent("Send Chat Click")
        // A positive parentMessageId marks a reply, so a reply fires both Send Chat Click and this
        // event.
        if (params.parentMessageId > 0) {
            analyticsTracker?.trackEvent("Reply Message Click")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The gallery screen hands back the message the list should scroll to.
        if (requestCode == -95) {
            if (resultCode == -96) {
                a.q(
                    "onActivityResult, requestCode: %s resultCode: %s data: %s",
                    requestCode.toString(),
                    resultCode,
                    data
                )

                // Without data nothing is stored; a missing extra gives 0L, which is still stored
                // as the pending point.
                if (data != null) {
                    val startingPoint = data.getLongExtra("KEY_STARTING_POINT", 0L)
                    U2().h0(startingPoint)
                    // Kept so that the scroll happens after the next message batch arrives, since
                    // the target may not be loaded yet.
                    pendingStartingPoint = startingPoint
                }
            }
        }
    }

    override fun X5() {
        super.X5()
        analyticsTracker?.trackEvent("Send Image From Camera Click")
    }

    override fun Y5() {
        super.Y5()
        analyticsTracker?.trackEvent("Send Files Click")
    }

    override fun Z5() {
        super.Z5()
        analyticsTracker?.trackEvent("Send Image From Gallery Click")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: return
        // Because the callback is tied to the fragment's lifecycle, it intercepts back presses
        // only while the fragment is at least started, and it routes them to A2().
        activity.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@ChatFragment.A2()
            }
        })
    }

    /**
     * Every update sends the edit and the save events together.
     */
    override fun u5(params: UserMessageUpdateParams) {
        super.u5(params)
        analyticsTracker?.trackEvent("Edit Message Click")
        analyticsTracker?.trackEvent("Save Edited Message Click")
    }

    override fun v5(
        headerComponent: d1,
        viewModel: i2,
        channel: GroupChannel?
    ) {
        super.v5(headerComponent, viewModel, channel)
        // With a null channel the header is left unchanged, and only the final viewModel.C() call
        // runs.
        if (channel != null) {
            var chatName = channel.name
            // Only members whose metaData role is one of these shape the one-to-one header.
            val roles = listOf("admin", "coach")
            var count = 0

            var coach: String? = null
            var coachChecked = false
            var onLine = false
            var verified = false;
            var isGroup = false
            var slot: String? = null
            // With more than two members, the header uses coverUrl as its photo and counts only
            // active members; roles are not inspected.
            if (channel.members.size > 2) { // group
                isGroup = true
                coach = channel.coverUrl
                count =
                    channel.members.filter { it.isActive }.size
            } else {

                // The loop does not break, so when several members match, the last one overwrites
                // the online state, the coach flag, the role and the name.
                for (member in channel.members) {
                    println("AcmeChat:: member: $member")
                    println("AcmeChat:: metadata: ${member.metaData}")
                    if (member.metaData.containsKey("role") && roles.contains(
                            member.metaData["role"]
                        )
                    ) {
                        println(("AcmeChat:: connection ${member.connectionStatus}"))
                        onLine = member.connectionStatus == User.ConnectionStatus.ONLINE
                        coachChecked = member.metaData["role"] == "coach"
                        inputText = member.metaData["role"].toString()
                        if (coachChecked) (headerComponent as? ChannelCoverComponent)?.bindMember(member);
                        // Coach names get a "Coach " prefix unless they already contain "coach" in
                        // any case: "Anna" becomes "Coach Anna" and "coach Ben" stays as it is,
                        // while admins keep their nickname.
                        chatName =
                            if (coachChecked) if (member.nickname
                                    .lowercase(Locale.ROOT)
                                    .contains("coach")
                            ) member.nickname else "Coach " + member.nickname else member.nickname
                        if (member.metaData.containsKey("user_photo")) coach =
                            member.metaData["user_photo"]
                        // Only the exact string true sets verified; a later matching member
                        // without the key keeps the earlier value.
                        if (member.metaData.containsKey("verified_coach")) verified =
                            member.metaData["verified_coach"] == "true"
                        if (member.metaData.containsKey("coaching_time")
                            && member.metaData["coaching_time"] != null) {
                            val c = Calendar.getInstance()
                            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 of
                            // the list is Sunday.
                            val dayOfWeek = c[Calendar.DAY_OF_WEEK]
                            // coaching_time is split on commas into one entry per weekday; on a
                            // Tuesday (3), "a,b,c,d" gives the slot "c".
                            val l = (member.metaData["coaching_time"] as String?)?.split(",") ?: emptyList()
                            // A list shorter than the weekday index gives no slot; for example,
                            // "a,b" on a Tuesday needs index 2 and yields null.
                            slot = try {
                                l[dayOfWeek - 1]
                            } catch (e: IndexOutOfBoundsException) {
                                null
                            }
                        }
                    }
                }

            }
            Log.d("role::", inputText)
            // In the one-to-one case, count stays 0 and group stays false; photoUrl is either the
            // cover URL or the member's user_photo.
            val config = ChatHeaderState(
                channelName = chatName,
                photoUrl = coach,
                coach = coachChecked,
                verified = verified,
                online = onLine,
                coachingSlot = slot,
                group = isGroup,
                count = count,
                clickListener = headerClickListener,
            )
            (headerComponent as? ChannelCoverComponent)?.updateChannel(config)
        }
        viewModel.C()
    }

}
