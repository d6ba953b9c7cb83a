package d.m.a.v.w.inbound

import okhttp3.RequestBody

/**
 * Contract for API requests that include a multi-value query-parameter map (multiParams).
 * [buildUrl] merges both scalar and multi-value query params into the final URL.
 */
interface ChannelScopedRequest : ApiRequest {
    val responseBody: RequestBody
    /**
     * In buildUrl, null and empty maps both leave the path without a query string.
     */
    val multiParams: Map<String, Collection<String>>? get() = null
    val params: Map<String, String>? get() = null
}
