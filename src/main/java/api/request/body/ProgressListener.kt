/*
 * Callback through which a body reports each written chunk and running totals.
 */
package api.request.body

fun interface ProgressListener {
    fun onProgress(tag: String?, byteCount: Long, totalBytesWritten: Long, totalBytesExpectedToWrite: Long)
}
