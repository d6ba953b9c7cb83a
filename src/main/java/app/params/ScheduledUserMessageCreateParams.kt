/*
 * Adds message text and translation target languages to scheduled message parameters; both are
 * read-only outside the class.
 */
package app.params

import com.google.gson.annotations.SerializedName

class ScheduledUserMessageCreateParams : ScheduledBaseMessageCreateParams() {
    @SerializedName("message")
    var message: String? = null
        private set

    @SerializedName("translationTargetLanguages")
    var translationTargetLanguages: List<String?>? = null
        private set

    /**
     * The message is wrapped in quotes, so a null prints as 'null'.
     */
    override fun toString(): String {
        return "ScheduledUserMessageCreateParams(" +
                "message='$message', " +
                "translationTargetLanguages=$translationTargetLanguages" +
                ") ${super.toString()}"
    }
}
