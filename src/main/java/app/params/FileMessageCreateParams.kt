package app.params

import app.cache.json.AbstractPairAdapter
import app.chat.sender.User
import app.emoji.AppleCriticalAlertOptions
import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.emoji.PushTriggerOption
import app.emoji.ThumbnailSize
import app.util.Either
import app.util.Either.Credentials
import app.util.Either.EitherRight
import app.util.CollectionUtils
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * A message creation parameters, which contains params for sending a file message.
 */
class FileMessageCreateParams : BaseMessageCreateParams {

    /**
     * The URL of the file in the file message.
     */
    var fileUrl: String?
        get() = (fileUrlOrFile as? Credentials<*, *>)?.value as String?
        set(fileUrl) {
            // Assigning a URL replaces any file held in the shared slot, and assigning null clears
            // the slot even if it held a file.
            fileUrlOrFile = (if (fileUrl == null) null else Credentials(fileUrl))
        }

    /**
     * The file to send in the file message.
     */
    var file: File?
        get() = (fileUrlOrFile as? EitherRight<*, *>)?.value as File?
        set(file) {
            // Assigning a file replaces any URL held in the shared slot, so the last setter called
            // wins.
            fileUrlOrFile = (if (file == null) null else EitherRight(file))
        }

    /**
     * The name of the file of the file message.
     */
    @SerializedName("fileName")
    var fileName: String? = null

    /**
     * The MIME type of the file of the file message.
     */
    @SerializedName("mimeType")
    var mimeType: String? = null

    /**
     * The size of the file in the file message.
     */
    @SerializedName("fileSize")
    var fileSize: Int? = null

    /**
     * Thumbnail sizes of the file message.
     */
    @SerializedName("thumbnailSizes")
    var thumbnailSizes: List<ThumbnailSize>? = null

    // Holds either the file URL or the file, never both.
    @JsonAdapter(FileUrlOrFileTypeToken::class)
    @SerializedName("fileUrlOrFile")
    private var fileUrlOrFile: Either<String, out File>? = null

    constructor() : super()

    /**
     * Specifies the URL of the file in the file message to create.
     *
     * @param fileUrl The URL of the file in the file message to create.
     */
    constructor(fileUrl: String) : super() {
        this.fileUrl = fileUrl
    }

    /**
     * Clears both fileUrl and file at once, since they share a single backing slot.
     */
    fun clearFileUrlOrFile() {
        fileUrlOrFile = null
    }

    fun copy(
        fileUrl: String? = this.fileUrl,
        file: File? = this.file,
        fileName: String? = this.fileName,
        mimeType: String? = this.mimeType,
        fileSize: Int? = this.fileSize,
        thumbnailSizes: List<ThumbnailSize>? = this.thumbnailSizes,

        data: String? = this.data,
        customType: String? = this.customType,
        mentionType: MentionType = this.mentionType,
        mentionedUserIds: List<String>? = this.mentionedUserIds,
        mentionedUsers: List<User>? = this.mentionedUsers,
        pushNotificationDeliveryOption: PushTriggerOption? = this.pushNotificationDeliveryOption,
        metaArrays: List<MessageMetaArray>? = this.metaArrays,
        parentMessageId: Long = this.parentMessageId,
        replyToChannel: Boolean = this.replyToChannel,
        appleCriticalAlertOptions: AppleCriticalAlertOptions? = this.appleCriticalAlertOptions
    ): FileMessageCreateParams {

        // Builds a fresh instance with the list arguments copied, so the copy does not share list
        // objects with this one.
        return FileMessageCreateParams().also { params ->

            params.fileName = fileName
            params.mimeType = mimeType
            params.fileSize = fileSize
            params.thumbnailSizes = thumbnailSizes?.toList()

            params.data = data
            params.customType = customType
            params.mentionType = mentionType
            params.pushNotificationDeliveryOption = pushNotificationDeliveryOption
            params.metaArrays = metaArrays?.toList()
            params.parentMessageId = parentMessageId
            params.replyToChannel = replyToChannel
            params.appleCriticalAlertOptions = appleCriticalAlertOptions

            // Decide which of each pair of mutually exclusive values is carried over
            val (file_, fileUrl_) = CollectionUtils.choose(this.file, file, this.fileUrl, fileUrl)
            file_?.let { params.file = it }
            fileUrl_?.let { params.fileUrl = it }

            val (mentionedUsers_, mentionedUserIds_) = CollectionUtils.choose(
                this.mentionedUsers, mentionedUsers,
                this.mentionedUserIds, mentionedUserIds
            )
            // Only one of the mention pairs is applied. Setting mentionedUsers also overwrites
            // mentionedUserIds.
            mentionedUsers_?.let { params.mentionedUsers = it.toList() }
            mentionedUserIds_?.let { params.mentionedUserIds = it.toList() }

            // isPushEnabled is not a copy parameter, so it is always carried over from this
            // instance.
            params.pushEnabled = this.pushEnabled
            params.useFallbackApi = this.useFallbackApi
        }
    }

    override fun toString(): String {
        return "FileMessageCreateParams(" +
                "fileUrl=$fileUrl, file=$file, fileName=$fileName, " +
                "mimeType=$mimeType, fileSize=$fileSize, thumbnailSizes=$thumbnailSizes" +
                ") ${super.toString()}"
    }

    internal class FileUrlOrFileTypeToken : AbstractPairAdapter<String, File>()
}
