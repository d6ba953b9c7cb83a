package d.m.a.v.w.inbound

import app.util.toQueryString
import app.util.urlEncode
import app.util.urlEncodeAndJoin

/**
 * Builds a full URL by appending query parameters to the base path.
 *
 * - [ChannelScopedRequest.params] — single-value key-value pairs
 * - [ChannelScopedRequest.multiParams] — multi-value params
 *
 * Both are merged into one query string; multi-values are joined into one value.
 * Returns [ApiRequest.path] unchanged if no params are present.
 */
fun ChannelScopedRequest.buildUrl(): String {
    val queryMap = HashMap<String, String>()

    // Add regular parameters
    params?.forEach { (key, value) ->
        val encodedKey = urlEncode(key)
        val encodedValue = urlEncode(value)
        // A pair whose key or value encodes to null is left out without any error.
        if (encodedKey != null && encodedValue != null) {
            queryMap[encodedKey] = encodedValue
        }
    }

    // Add multi-parameters (multiple values for same key)
    multiParams?.forEach { (key, values) ->
        val encodedKey = urlEncode(key)
        // All values of one key are joined into a single query value, so the key appears only once
        // in the URL.
        val encodedValue = urlEncodeAndJoin(values)
        if (encodedKey != null && encodedValue != null) {
            // Multi-value entries are written after the scalar ones, so when both share an encoded
            // key, the multi-value wins.
            queryMap[encodedKey] = encodedValue
        }
    }

    // When both maps are null or empty, or every pair was dropped, the path comes back without a
    // trailing "?".
    return if (queryMap.isNotEmpty()) {
        "$path?${queryMap.toQueryString()}"
    } else {
        path
    }
}

/**
 * This uses the same merge rules as buildUrl, but for ApiRequest2: scalar pairs first, then
 * multi-value pairs overwrite.
 */
fun ApiRequest2.buildMultiParamUrl(): String {
    val queryMap = HashMap<String, String>()

    // Add regular parameters
    params?.forEach { (key, value) ->
        val encodedKey = urlEncode(key)
        val encodedValue = urlEncode(value)
        if (encodedKey != null && encodedValue != null) {
            queryMap[encodedKey] = encodedValue
        }
    }

    // Add multi-parameters (multiple values for same key)
    multiParams?.forEach { (key, values) ->
        val encodedKey = urlEncode(key)
        val encodedValue = urlEncodeAndJoin(values)
        if (encodedKey != null && encodedValue != null) {
            queryMap[encodedKey] = encodedValue
        }
    }

    return if (queryMap.isNotEmpty()) {
        "$path?${queryMap.toQueryString()}"
    } else {
        path
    }
}
