/*
 * Represents a user-sent message with its translations, plugins, poll and create params, built
 * either from server JSON or locally from create params as a PENDING outgoing message. The
 * translation accessors look first at the create params, then at the scheduled params, then at the
 * values parsed from JSON. The poll is the only field here that changes after construction:
 * applyPollUpdate and applyPollVote change it after id and staleness checks, applyMessageFilter
 * can strip its details, and setPoll replaces it outright. toJson writes the same keys the JSON
 * constructor reads back: translations, plugins, poll and params.
 */
package app.emoji

import app.channel.BaseChannel
import app.channel.MessageTypeFilter
import app.events.GsonHolder
import app.chat.core.AppSession
import app.chat.sender.Sender
import app.message.filter.MessagePayloadFilter
import app.params.UserMessageCreateParams
import app.poll.Poll
import app.poll.PollStatus
import app.poll.PollUpdateEvent
import app.poll.PollVoteEvent
import app.util.CallbackUtils
import app.util.MapUtils
import app.util.getAsOrNull
import app.util.putNonEmptyCollection
import app.util.putValue
import app.util.toJsonObject
import app.log.Logger
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.params.ScheduledUserMessageCreateParams

/**
 * A message of type [MessageTypeFilter.USER].
 */
public class UserMessage : BaseMessage {
    /**
     * Language-to-text map parsed from JSON, used by the translations getter only when no create
     * or scheduled params carry target languages.
     */
    private val _translations: Map<String, String>
    private val _translationTargetLanguages: List<String>
    private val plugins: List<MessagePlugin>?
    private var poll: Poll?

    public var userMessageCreateParams: UserMessageCreateParams?

    /**
     * Always null for a message from the server (SUCCEEDED or SCHEDULED).
     */
    internal override val messageCreateParams: UserMessageCreateParams?
        get() {
            // A message whose sending status reports it came from the server exposes no create
            // params here, even if userMessageCreateParams is set.
            if (sendingStatus.isFromServer()) return null
            return userMessageCreateParams
        }

    /**
     * The safe cast yields null when the scheduled info holds a different params type, so both
     * translation getters then fall through to the parsed values.
     */
    private val scheduledParams: ScheduledUserMessageCreateParams?
        get() = scheduledInfo?.getScheduledParams() as? ScheduledUserMessageCreateParams

    /**
     * Returns a string message.
     */
    public override val message: String
        get() = rawMessage

    internal constructor(context: AppSession, json: JsonObject) : super(context, json) {
        // Falls back to the target languages (with empty translations) when no translations are present.
        this._translations = json.getAsOrNull<JsonObject>("translations")?.let {
            // LinkedHashMap keeps the JSON key order, which also fixes the order of the
            // target-language list built from these keys.
            val map = LinkedHashMap<String, String>()
            it.entrySet().forEach { (key, value) -> MapUtils.putIfNotNull(map, key, value.getAsOrNull<String>()) }
            map
        } ?: json.getAsOrNull<JsonArray>("target_langs")?.let {
            it.mapNotNull { lang -> lang.getAsOrNull<String>() }.associate { s ->
                s to ""
            }
        } ?: emptyMap()
        // Copies the keys of the translations getter into a fresh list once, at construction.
        this._translationTargetLanguages = ArrayList(this.translations.keys)
        this.plugins = json.getAsOrNull<JsonArray>("plugins")?.map { MessagePlugin.parser.parse(it) }
        this.poll = json.getAsOrNull<JsonObject>("poll")?.let {
            context.pollManager.parsePollSummary(it, isUpdatedInCache = false)
        }
        this.userMessageCreateParams = json.getAsOrNull<JsonObject>("params")?.let {
            GsonHolder.gson.fromJson(it, UserMessageCreateParams::class.java)
        }
    }

    /**
     * Applies the filter to this message according to the payload filter data.
     * @param payloadFilter The payload filter data used to determine behavior.
     */
    override fun applyMessageFilter(payloadFilter: MessagePayloadFilter) {
        super.applyMessageFilter(payloadFilter)

        if (!payloadFilter.includePollDetails) {
            // Keeps the poll but drops its details when the filter excludes them; a null poll
            // stays null.
            this.poll = poll?.copyWith(details = null)
        }
    }

    override fun toJson(): JsonObject {
        return super.toJson().also {
            it.addProperty("type", MessageTypeFilter.USER.value)
            // Serializes the getter, so a pending message with create params writes its target
            // languages with empty texts.
            it.add("translations", translations.toJsonObject())
            it.putNonEmptyCollection("plugins", this.plugins?.map { plugin -> plugin.toJson() })
            it.putValue("poll", poll?.toJson())
            it.putValue("params", userMessageCreateParams?.let { params ->
                GsonHolder.gson.toJsonTree(params)
            })
        }
    }

    internal fun applyPollUpdate(event: PollUpdateEvent): Boolean {
        // Binding this.poll to a local gives one stable value that smart-casts to non-null after
        // the check below.
        this.poll.let { poll ->
            if (poll == null) {
                Logger.warn("received PEDI but poll is empty for message=${this}")
                return false
            }

            if (poll.pollId != event.poll.pollId) {
                Logger.warn("current poll id is ${poll.pollId} but tried to apply PEDI with poll id ${event.poll.pollId}")
                return false
            }

            // handle poll delete
            if (PollStatus.REMOVED == event.status) {
                this.poll = poll.markRemoved()
                return true
            }

            // The comparison with true treats a null from isNewerThan as not newer, so the event
            // then replaces the poll.
            if (poll.isNewerThan(event.poll) == true) {
                // should run latest event
                Logger.warn("current poll's updated at(${poll.details?.updatedAt}) is bigger than event's updated at(${event.poll.details?.updatedAt}).")
                return false
            }

            // Replaces the whole poll, details included, with the one carried by the event.
            this.poll = event.poll
            return true
        }
    }

    internal fun applyPollVote(event: PollVoteEvent): Boolean {
        this.poll.let { poll ->
            if (poll == null) {
                Logger.warn("received VOTE but poll is empty for message=${this}")
                return false
            }

            if (poll.pollId != event.pollId) {
                Logger.warn("current poll id is ${poll.pollId} but tried to apply VOTE with poll id ${event.pollId}")
                return false
            }
            if (poll.details == null) {
                Logger.warn("received VOTE but poll detail is empty for message=${this}")
                return false
            }
            var isApplied = false
            // The non-short-circuit or calls applyEvent on every option even after one returns
            // true; the result is true if any option accepted the vote.
            poll.details!!.options.forEach { isApplied = isApplied or it.applyEvent(event) }
            if (isApplied) {
                return true
            }
            Logger.warn("there no options to applyVOTE with poll id ${event.pollId}")
            return false
        }
    }

    /**
     * Builds a local outgoing message with a new request id, the current time, a sender built from
     * the session subscription and the channel role, and PENDING status.
     */
    internal constructor(context: AppSession, channel: BaseChannel, params: UserMessageCreateParams) : super(
        context,
        channel,
        CallbackUtils.newRequestId(),
        System.currentTimeMillis(),
        Sender.create(context.subscription, channel.myRole),
        SendingStatus.PENDING,
    ) {
        this._translations = emptyMap()
        this._translationTargetLanguages = emptyList()
        this.plugins = null
        this.poll = null
        this.userMessageCreateParams = params
    }

    public fun getPoll(): Poll? {
        return poll
    }

    public val translationTargetLanguages: List<String>
        get() {
            // Example: create params with ["ko"] win; with none, scheduled params [null,"ja"] give
            // ["ja"]; otherwise the parsed list is used.
            return userMessageCreateParams?.translationTargetLanguages
                ?: scheduledParams?.translationTargetLanguages?.filterNotNull() ?: this._translationTargetLanguages
        }

    public val translations: Map<String, String>
        get() {
            // Example: create params with ["ko","ja"] give {"ko":"","ja":""}, hiding any
            // translations parsed from the server.
            return userMessageCreateParams?.translationTargetLanguages?.let {
                it.associate { lang -> lang to "" }
            } ?: scheduledParams?.translationTargetLanguages?.let {
                it.filterNotNull().associate { lang -> lang to "" }
            } ?: _translations
        }

    /**
     * Unlike applyPollUpdate, this replaces the poll with no id or timestamp check.
     */
    public fun setPoll(poll: Poll?) {
        this.poll = poll
    }

    override fun toString(): String {
        return "UserMessage(translations=$translations, translationTargetLanguages=$translationTargetLanguages, plugins=$plugins, poll=$poll, userMessageCreateParams=$userMessageCreateParams)"
    }
}
