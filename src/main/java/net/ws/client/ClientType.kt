/*
 * Selects which HTTP client a request uses, and value is the lookup key.
 */
package net.ws.client

enum class ClientType(internal val value: String) {
    DEFAULT("default"),
    LONG("long"),
    BACK_SYNC("back_sync");
}
