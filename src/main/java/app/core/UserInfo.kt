package app.core

import app.util.getAsOrNull
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The application's info that a login returns: its attributes (`application_attributes`), which
 * switch features such as the publishing of SDK statistics, its premium features and the largest
 * file it accepts for upload.
 */
class UserInfo(json: JsonObject) {
    val features: List<String> = json.strings("application_attributes")
    val premiumFeatures: List<String> = json.strings("premium_feature_list")
    /**
     * When the server sends no limit, this is Long.MAX_VALUE.
     */
    val uploadSizeLimit: Long = json.getAsOrNull<Long>("file_upload_size_limit") ?: Long.MAX_VALUE

    /** Whether super channels send no delivery ack (MACK) for the messages they receive. */
    val disableSuperGroupDeliveryReceipt: Boolean
        get() = "disable_supergroup_mack" in features

    /**
     * Non-string array elements are dropped, and a missing array gives an empty list.
     */
    private fun JsonObject.strings(key: String): List<String> =
        getAsOrNull<JsonArray>(key)?.mapNotNull { it.getAsOrNull<String>() } ?: emptyList()

    override fun toString(): String =
        "UserInfo(features=$features, premiumFeatures=$premiumFeatures, uploadSizeLimit=$uploadSizeLimit)"
}
