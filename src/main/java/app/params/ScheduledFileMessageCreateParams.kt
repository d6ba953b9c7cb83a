/*
 * Adds file fields to scheduled message parameters. The file is held in one Either as either a URL
 * or a local File, and the file and fileUrl getters each read one side. toString puts these fields
 * first and then appends the base class's string.
 */
package app.params

import app.emoji.ThumbnailSize
import app.util.Either
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.File

class ScheduledFileMessageCreateParams : ScheduledBaseMessageCreateParams() {
    /**
     * Holds either a file URL (left) or a local File (right); FileUrlOrFileTypeToken maps the single
     * JSON key onto one side.
     */
    @JsonAdapter(FileMessageCreateParams.FileUrlOrFileTypeToken::class)
    @SerializedName("fileUrlOrFile")
    private var fileUrlOrFile: Either<String?, File?>? = null

    @SerializedName("fileName")
    var fileName: String? = null
        private set

    @SerializedName("mimeType")
    var mimeType: String? = null
        private set

    @SerializedName("fileSize")
    var fileSize: Int? = null
        private set

    /**
     * Private and without a getter, so only toString shows it.
     */
    @SerializedName("thumbnailSizes")
    private var thumbnailSizes: List<ThumbnailSize?>? = null

    /**
     * Null when a URL is held or nothing was read.
     */
    val file: File?
        get() = fileUrlOrFile?.right

    val fileUrl: String?
        get() = fileUrlOrFile?.left

    override fun toString(): String {
        return "ScheduledFileMessageCreateParams(" +
                "fileUrl=$fileUrl, " +
                "file=$file, " +
                "fileName=$fileName, " +
                "mimeType=$mimeType, " +
                "fileSize=$fileSize, " +
                "thumbnailSizes=$thumbnailSizes" +
                ") ${super.toString()}"
    }
}
