/*
 * Storage settings: an optional name, an expiry in milliseconds and a purge action.
 */
package app.storage

interface StorageSettings {
    val name: String?
    val expiryMillis: Long
    fun purge()
}
