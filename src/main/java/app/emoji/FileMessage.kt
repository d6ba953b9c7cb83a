package app.emoji

import app.channel.BaseChannel
import app.channel.MessageTypeFilter
import app.events.GsonHolder
import app.chat.core.AppSession
import app.chat.sender.Sender
import app.params.FileMessageCreateParams
import app.util.CallbackUtils
import app.util.getAsOrNull
import app.util.putValue
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A message of type [MessageTypeFilter.FILE]: a file with its URL, name, size, MIME type and
 * thumbnails. The server sends the file's fields in a "file" object.
 */
class FileMessage : BaseMessage {
    private val plainUrl: String
    val name: String
    val size: Int
    val type: String
    val requireAuth: Boolean
    val thumbnails: List<Thumbnail>

    /** The params of a message this device sends; kept so a failed send can be retried. */
    internal override var messageCreateParams: FileMessageCreateParams?

    /** The URL to fetch the file from; a file that needs auth gets the session's auth query. */
    val url: String
        get() = if (requireAuth) "$plainUrl?auth=${context.deviceId}" else plainUrl

    internal constructor(context: AppSession, json: JsonObject) : super(context, json) {
        // A payload without a "file" object gives an empty URL, name and type, and a size of 0.
        val file = json.getAsOrNull<JsonObject>("file") ?: JsonObject()
        plainUrl = file.getAsOrNull<String>("url") ?: ""
        name = file.getAsOrNull<String>("name") ?: ""
        size = file.getAsOrNull<Int>("size") ?: 0
        type = file.getAsOrNull<String>("type") ?: ""
        // require_auth is read from the message itself, not from the "file" object.
        requireAuth = json.getAsOrNull<Boolean>("require_auth") ?: false
        // Non-object entries are skipped, and each thumbnail is told whether it needs auth as
        // well.
        thumbnails = json.getAsOrNull<JsonArray>("thumbnails")
            ?.mapNotNull { it.getAsOrNull<JsonObject>() }
            ?.map { Thumbnail(context, it, requireAuth) } ?: emptyList()
        // Stored params are restored with Gson, so a message rebuilt from JSON can still be
        // retried.
        messageCreateParams = json.getAsOrNull<JsonObject>("params")?.let {
            GsonHolder.gson.fromJson(it, FileMessageCreateParams::class.java)
        }
    }

    /** A pending message for [params]; the file's fields come from the params until it is sent. */
    internal constructor(context: AppSession, channel: BaseChannel, params: FileMessageCreateParams) : super(
        context,
        channel,
        CallbackUtils.newRequestId(),
        System.currentTimeMillis(),
        Sender.create(context.subscription, channel.myRole),
        SendingStatus.PENDING,
    ) {
        // Explicit params win over what is read from the file. With neither, the name and type are
        // "" and the size is 0.
        plainUrl = params.fileUrl ?: ""
        name = params.fileName ?: params.file?.name ?: ""
        size = params.fileSize ?: params.file?.let { CallbackUtils.getFileSize(it) } ?: 0
        type = params.mimeType ?: params.file?.let { CallbackUtils.getMimeType(it) } ?: ""
        // A pending message never needs auth and has no thumbnails.
        requireAuth = false
        thumbnails = emptyList()
        messageCreateParams = params
    }

    override fun toJson(): JsonObject {
        // This writes the same layout the JSON constructor reads, so a stored message rebuilds
        // with the same fields. Example: with requireAuth, a plainUrl of "a.png" gives url
        // "a.png?auth=" followed by the device id.
        return super.toJson().also {
            it.addProperty("type", MessageTypeFilter.FILE.value)
            it.add("file", JsonObject().apply {
                addProperty("url", plainUrl)
                addProperty("name", name)
                addProperty("size", size)
                addProperty("type", type)
            })
            it.addProperty("require_auth", requireAuth)
            it.add("thumbnails", JsonArray().also { array -> thumbnails.forEach { thumbnail -> array.add(thumbnail.toJson()) } })
            it.putValue("params", messageCreateParams?.let { params -> GsonHolder.gson.toJsonTree(params) })
        }
    }

    override fun toString(): String =
        super.toString() + "\nFileMessage{url='$plainUrl', name='$name', size=$size, type='$type', " +
            "requireAuth=$requireAuth, thumbnails=$thumbnails}"
}
