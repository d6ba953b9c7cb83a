/*
 * Holds what is needed to send a file message: a FileMessage, optional text fields, mention and
 * push options, meta arrays, a reply flag, a handler, and optionally server-side file data. The
 * first constructor leaves the server-side data unset. The second seeds it with a known url, null
 * thumbnails, the message's auth flag and a size of -1. setServerSideData later replaces it with a
 * copy, and the file accessors read it, falling back to 0, null, null and false when it is absent.
 */
package app.broadcast.dispatch

import app.emoji.FileMessage
import app.emoji.MentionType
import app.emoji.MessageMetaArray
import app.emoji.PushTriggerOption
import app.listener.SessionEventHandler
import app.util.HashCombiner

public class SendFileMessageData {
    public val tempFileMessage: FileMessage
    public val data: String?
    public val customType: String?
    public val mentionType: MentionType
    public val mentionedUserIds: List<String>?
    public val pushNotificationDeliveryOption: PushTriggerOption?
    public val metaArrays: List<MessageMetaArray>?
    public val isReplyToChannel: Boolean
    public val handler: SessionEventHandler?
    public constructor(
        tempFileMessage: FileMessage,
        data: String?,
        customType: String?,
        mentionType: MentionType,
        mentionedUserIds: List<String>?,
        pushNotificationDeliveryOption: PushTriggerOption?,
        metaArrays: List<MessageMetaArray>?,
        replyToChannel: Boolean,
        handler: SessionEventHandler?
    ) {
        this.tempFileMessage = tempFileMessage
        this.data = data
        this.customType = customType
        this.mentionType = mentionType
        // toList stores new lists, so later changes to the caller's lists do not show here; null
        // stays null.
        this.mentionedUserIds = mentionedUserIds?.toList()
        this.pushNotificationDeliveryOption = pushNotificationDeliveryOption
        this.metaArrays = metaArrays?.toList()
        this.isReplyToChannel = replyToChannel
        this.handler = handler
    }

    /**
     * For a file whose url is already known: server-side data exists from the start, while its
     * size stays -1 until setServerSideData supplies another.
     */
    public constructor(
        fileUrl: String,
        tempFileMessage: FileMessage,
        data: String?,
        customType: String?,
        mentionType: MentionType,
        mentionedUserIds: List<String>?,
        pushNotificationDeliveryOption: PushTriggerOption?,
        metaArrays: List<MessageMetaArray>?,
        replyToChannel: Boolean,
        handler: SessionEventHandler?
    ) {
        this.tempFileMessage = tempFileMessage
        this.data = data
        this.customType = customType
        this.mentionType = mentionType
        this.mentionedUserIds = mentionedUserIds?.toList()
        this.pushNotificationDeliveryOption = pushNotificationDeliveryOption
        this.metaArrays = metaArrays?.toList()
        this.isReplyToChannel = replyToChannel
        this.handler = handler

        // Starts with the known file URL and an unset file size (-1)
        this.serverSideData =
            ServerSideData(fileUrl, null, tempFileMessage.requireAuth, -1)
    }

    /**
     * Property initializers run before a secondary constructor's body, so this null is assigned
     * first and does not undo the value the second constructor sets.
     */
    private var serverSideData: ServerSideData? = null

    /**
     * 0 means no server-side data, while -1 means data from the second constructor whose size has
     * not been replaced yet.
     */
    public val fileSize: Int
        get() = if (serverSideData != null) serverSideData!!.fileSize else 0
    public val fileUrl: String?
        get() = if (serverSideData != null) serverSideData!!.fileUrl else null
    public val thumbnails: String?
        get() = if (serverSideData != null) serverSideData!!.thumbnails else null
    public fun requiresAuth(): Boolean {
        return if (serverSideData != null) serverSideData!!.requireAuth else false
    }

    /**
     * Determines whether the [SendFileMessageData] has [ServerSideData].
     * @return `true` if server-side data has been set, `false` otherwise.
     */
    public fun hasServerSideData(): Boolean {
        return serverSideData != null
    }

    /**
     * Determines whether *fileSize* in [ServerSideData] is initial or updated.
     * @return `true` if *fileSize* is not changed in [SendFileMessageData], `false` otherwise.
     */
    public fun isFileSizeUnset(): Boolean {
        // True only while server-side data holds -1; with no server-side data fileSize reads 0, so
        // the result is false.
        return fileSize == -1
    }

    public fun setServerSideData(sideData: ServerSideData) {
        // Keeps a copy rather than the caller's instance; all of ServerSideData's fields are
        // read-only.
        serverSideData = sideData.copy()
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SendFileMessageData) return false
        val that = other
        // handler and serverSideData are left out, so two instances that differ only in handler or
        // file data compare equal.
        return tempFileMessage == that.tempFileMessage &&
                data == that.data &&
                customType == that.customType &&
                mentionType == that.mentionType &&
                mentionedUserIds == that.mentionedUserIds &&
                pushNotificationDeliveryOption == that.pushNotificationDeliveryOption &&
                metaArrays == that.metaArrays &&
                isReplyToChannel == that.isReplyToChannel
    }

    /**
     * Combines exactly the fields equals compares, so equal instances get equal hash codes.
     */
    override fun hashCode(): Int = HashCombiner.hashAll(
        tempFileMessage,
        data,
        customType,
        mentionType,
        mentionedUserIds,
        pushNotificationDeliveryOption,
        metaArrays,
        isReplyToChannel
    )

    override fun toString(): String {
        // Unlike equals, the text includes handler and serverSideData.
        return "SendFileMessageData{" +
                "tempFileMessage=" + tempFileMessage +
                ", data='" + data + '\'' +
                ", customType='" + customType + '\'' +
                ", mentionType=" + mentionType +
                ", mentionedUserIds=" + mentionedUserIds +
                ", pushNotificationDeliveryOption=" + pushNotificationDeliveryOption +
                ", metaArrays=" + metaArrays +
                ", replyToChannel=" + isReplyToChannel +
                ", handler=" + handler +
                ", serverSideData=" + serverSideData +
                '}'
    }
}
