package d.m.a.v.w.inbound

/**
 * Request contract that carries a caller-supplied [requestId].
 */
interface TokenEndpoint : ApiRequest3 {
    /**
     * The body inherited from ApiRequest3 may throw ChatException when read.
     */
    val requestId: String
}
