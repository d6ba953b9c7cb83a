package d.m.a.v.w.inbound

/**
 * Request contract that carries a caller-supplied [token].
 */
interface TokenEndpoint : ApiRequest3 {
    /**
     * The responseBody inherited from ApiRequest3 may throw SdkException when read.
     */
    val token: String
}
