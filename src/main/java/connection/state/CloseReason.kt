/*
 * Lists the distinct causes a connection close can carry; the constants hold no data.
 */
package connection.state

enum class CloseReason {

    NORMAL,
    SESSION_KEY_EXPIRED,
    SESSION_TOKEN_REVOKED,
    LOGI_EXCEPTION,
    WEB_SOCKET_NOT_CONNECTED,
    RECONNECTION_FAILED,
}
