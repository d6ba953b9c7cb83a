/*
 * Kinds of stat, each with the string written as stat_type.
 */
package app.stats

internal enum class StatType(val value: String) {
    API_RESULT("api:result"),
    WS_CONNECT("ws:connect");
}
