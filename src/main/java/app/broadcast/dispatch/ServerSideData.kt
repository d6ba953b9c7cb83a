/*
 * Holds a file's url, thumbnails, auth flag and size as read-only, field-compared values.
 */
package app.broadcast.dispatch

public data class ServerSideData(val fileUrl: String, val thumbnails: String?, val requireAuth: Boolean, val fileSize: Int)
