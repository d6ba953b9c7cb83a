/*
 * Helpers for building request URLs and query strings, and for URL-encoding names.
 */
package app.util

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

internal fun StringBuilder.appendIfNotNull(value: Any?, fullText: (Any) -> String) {
    if (value != null) {
        this.append(fullText(value))
    }
}

internal inline val List<String>.isSdkLogPublishAllowed: Boolean
    get() = this.contains("allow_sdk_request_log_publish")

internal fun Map<String, String>.toQueryString(): String {
    // Keys and values are joined as given, without encoding, so mapOf("a" to "1", "b" to "2")
    // gives "a=1&b=2".
    return this.entries.joinToString("&") { "${it.key}=${it.value}" }
}

internal fun resolveWsUrl(url: String?, appId: String): String {
    // Any non-null url, even an empty one, is returned unchanged.
    url?.let { return it }
    return "wss://ws-$appId.sendbird.com"
}

fun urlEncode(url: String?): String? {
    return if (url == null) {
        null
    } else try {
        URLEncoder.encode(url, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        null
    }
}

fun urlEncodeAndJoin(names: Collection<String>?): String? {
    // Names whose encoding fails are dropped; null input gives null.
    val encodedNames = names?.mapNotNull(::urlEncode)
    return encodedNames?.joinToString(",")
}
