package app.emoji

import android.util.Log
import app.core.ChatClient
import app.channel.BaseChannel
import app.channel.ChannelType
import app.channel.Role
import app.chat.core.AppSession
import app.chat.sender.Sender
import app.chat.sender.User
import d.m.a.v.w.inbound.Command
import app.chat.command.BaseCommand
import app.events.deserialize
import app.file.FileMetaContainer
import app.params.BaseMessageCreateParams
import app.params.FileMessageCreateParams
import app.params.UserMessageCreateParams
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

abstract class BaseMessage {
    private var extras: MessageExtras
    lateinit var context: AppSession
    private val mentionedUserIds: List<String>
    private val mentionedUsers: List<User>
    private val metaArrays: List<MetaArray>
    private var requestId: String
    private val reactions: List<Reaction>
    private var channelType: ChannelType         // 메시지가 전송된 channel type
    private var data: String
    private var customType: String
    private var threadInfo: ThreadInfo
    private var sendingStatus: SendingStatus
    private var channelUrl: String               // 메시지가 전송된 channel url
    private var messageId: Long
    private var updatedAt: Long
    private var isOperatorMessage: Boolean
    private var isSilent: Boolean
    private var errorCode: Int
    private var createdAt: Long
    private var sender: Sender?
    private var extraText: String
    private var parentMessageInfo: ParentMessageInfo
    private var fileMeta: FileMetaContainer
    private var isReplyToChannel: Boolean
    private var isPinned: Boolean

    constructor(
        context: AppSession,
        channel: BaseChannel,
        requestId: String,
        createdAt: Long,
        sender: Sender?,
        sendingStatus: SendingStatus
    ) : this(context, JsonObject()) {
        channelUrl = channel.url
        channelType = channel.channelType
        this.requestId = requestId
        this.createdAt = createdAt
        this.sender = sender
        // Records whether the user was an operator when the message was created; a later role
        // change does not update it.
        isOperatorMessage = channel.role == Role.OPERATOR
        // Goes through updateSendingStatus instead of assigning the field, so any handling there
        // also applies to new messages.
        updateSendingStatus(sendingStatus)
    }

    abstract fun getMessage(): String

    open fun getMessageCreateParams(): BaseMessageCreateParams? {
        return null
    }

    companion object {
        private val MESSAGE_TYPES: Set<Int>

        internal fun isSenderOf(message: BaseMessage?, user: User?): Boolean {
            // A null user or a user without an id is never the sender.
            val userId = user?.userId
                ?: return false
            return isSameUser(message, userId)
        }

        internal fun isSameUser(message: BaseMessage?, userId: String): Boolean {
            // An empty user id never matches, even against a sender whose id is also empty.
            return userId.isEmpty()
                .not() && message?.getMessageSender()?.let {
                userId == it.userId
            } ?: false
        }


        internal fun fromBytes(bytes: ByteArray?): BaseMessage? {
            return serializer.deserialize(bytes)
        }

        @JvmStatic
        internal fun copyMessage(msg: BaseMessage): BaseMessage? {
            // Copies by turning the message into JSON and parsing it back under the main client's
            // session, so the copy is a separate object; it keeps this message's channel url and
            // type.
            return createFromObject(ChatClient.main.context, msg.toJson(), msg.getChannelUrl(), msg.getChannelType())
        }

        internal fun fromCommand(context: AppSession, command: Command?): BaseMessage? {
            // Any other command kind yields null, not an exception.
            if (command !is BaseCommand) return null

            val messageCommand: BaseCommand = command
            // A message built from a server command has already been delivered, so it is marked
            // SUCCEEDED.
            return createByType(context, messageCommand.commandType.command, messageCommand.payload)?.also {
                it.updateSendingStatus(SendingStatus.SUCCEEDED)
            }
        }

        internal fun createFromObject(context: AppSession, obj: JsonObject, channelUrl: String, channelType: ChannelType?): BaseMessage? {
            // Writes into the caller's object, so the channel url and type given here override any
            // values already in the payload.
            obj.addProperty("channel_url", channelUrl)
            // A null channel type is stored as GROUP.
            obj.addProperty("channel_type", (channelType?.value ?: ChannelType.GROUP.value))

            var type: String? = null
            if (obj.has("type")) {
                try {
                    val element = obj["type"]
                    // Only a primitive can be read as a string; an object or array fails the cast.
                    type = if (element is JsonPrimitive) {
                        val value = obj["type"]
                        try {
                            value.asString
                        } catch (e: Exception) {
                            if (value !is JsonNull) {
                                app.log.Logger.dev("Json parse expected : " + String::class.java.simpleName + ", actual: " + value)
                            }
                            null
                        }
                    } else if (element is JsonObject)
                        obj["type"] as String
                    else if (element is JsonArray) {
                        obj["type"] as String
                    } else null
                } catch (e: Exception) {
                    app.log.Logger.debug(e)
                }
            }

            // A missing or unreadable type gives null rather than a guessed message class.
            return if (type != null) {
                createByType(context, type, obj)
            } else {
                app.log.Logger.dev("createMessage() with unknown message type : $obj")
                return null
            }
        }

        internal fun createFromParams(
            context: AppSession,
            channel: BaseChannel,
            params: BaseMessageCreateParams
        ): BaseMessage {
            return when (params) {
                is UserMessageCreateParams -> UserMessage(context, channel, params)
                is FileMessageCreateParams -> FileMessage(context, channel, params)
            }

        }

        internal fun getMessageTypes(): Set<Int> {
            return MESSAGE_TYPES
        }

        private fun createByType(context: AppSession, messageType: String, payload: JsonObject): BaseMessage? {
            var message: BaseMessage? = null

            try {
                // Each code list maps to one message class; an unknown code is logged and gives
                // null.
                when (messageType) {

                    /*
                     * USER, ADMIN message
                     */

                    "MESG", "MEDI" -> {
                        message = UserMessage(context, payload)
                    }

                    "FILE", "FEDI" -> {
                        message = FileMessage(context, payload)
                    }

                    "ADMM", "BRDM", "AEDI" -> {
                        message = AdminMessage(context, payload)
                    }

                    else -> {
                        app.log.Logger.dev("Discard a command: $messageType")
                    }
                }
            } catch (e: Exception) {
                app.log.Logger.debug("createMessage() exception=" + Log.getStackTraceString(e) + " messageType=" + messageType + ", payload=" + payload)
            }

            return message
        }
    }

}
