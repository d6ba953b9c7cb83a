/*
 * Mutable holder for the auth token and socket host URL; update overwrites both together, nulls
 * included.
 */
package connection.state

data class ConnectionManagerData(
    var authToken: String? = null,
    var wsHostUrl: String? = null
) {

    fun update(authToken: String?, wsHostUrl: String?) {
        this.authToken = authToken
        this.wsHostUrl = wsHostUrl
    }
}
