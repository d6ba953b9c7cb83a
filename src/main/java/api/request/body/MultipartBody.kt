/*
 * Streams a multipart/form-data body built from parallel lists of part headers and part bodies,
 * separated by a random boundary, and reports upload progress to an optional listener.
 * contentLength() computes the exact byte count by walking the parts the same way writeTo() writes
 * them, and stores it in totalLength. writeTo() sends every byte through ProgressSink, which adds
 * to bytesWritten and passes the chunk size, running total and totalLength to the listener. The
 * listener only sees a real expected total if contentLength() ran before writeTo().
 */
package api.request.body

import okhttp3.RequestBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okio.Buffer
import okio.BufferedSink
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okio.ForwardingSink
import okio.buffer
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID

/**
 * Part i is made of partHeaders[i] and partBodies[i]; iteration follows partHeaders, so partBodies
 * needs at least as many entries, and any extra bodies are never written.
 */
class MultipartBody(
    partHeaders: List<Headers>,
    partBodies: List<RequestBody>,
    private val tag: String?,
    private val listener: ProgressListener?
) : RequestBody() {

    companion object {
        private val CONTENT_TYPE_MULTIPART = "multipart/form-data".toMediaType()
        private val COLON_SPACE = byteArrayOf(':'.toByte(), ' '.toByte())
        private val CRLF = byteArrayOf('\r'.toByte(), '\n'.toByte())
        private val DASH_DASH = byteArrayOf('-'.toByte(), '-'.toByte())
    }

    private val partHeaders: List<Headers>
    private val partBodies: List<RequestBody>
    private val boundary: ByteString
    private val contentType: MediaType
    /**
     * Running count of bytes that reached the wrapped sink, added to by ProgressSink on every
     * chunk.
     */
    private var bytesWritten: Long = 0
    /**
     * Stays 0 until contentLength() has run, so progress calls made before then report 0 as the expected
     * total.
     */
    private var totalLength: Long = 0

    /**
     * Forwards every write and reports the progress to the listener.
     */
    private class ProgressSink(sink: BufferedSink,
                               private val body: MultipartBody) : ForwardingSink(sink) {

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            // The count is only raised after the delegate accepted the chunk, so a failed write is
            // not counted as progress.
            super.write(source, byteCount)
            body.bytesWritten += byteCount

            // Because writeTo() wraps this sink in a buffer, byteCount is the size of a flushed
            // batch rather than of a single header or body write.
            body.listener?.onProgress(body.tag, byteCount,
                body.bytesWritten, body.totalLength)
        }
    }

    override fun contentType() = contentType

    @Throws(IOException::class)
    override fun contentLength(): Long {
        // Must produce exactly the byte count that writeTo() writes, line for line, or the declared
        // length will not match the bytes sent.
        var result = 0L
        for (i in partHeaders.indices) {
            val headers = partHeaders[i]
            val body = partBodies[i]
            val bodyContentLength = body.contentLength()
            // One part of unknown length (-1) makes the whole body's length unknown, so -1 is
            // returned before totalLength is set.
            if (bodyContentLength == -1L) {
                return -1
            }

            // Opening delimiter "--" + boundary + CRLF; a UUID string is 36 characters, so this
            // adds 2 + 36 + 2 = 40 bytes per part.
            result += (DASH_DASH.size + boundary.size + CRLF.size).toLong()
            for (j in 0 until headers.size) {
                // Each header line is name, ": ", value and CRLF in UTF-8 bytes; for name "a" and
                // value "b" that is 1 + 2 + 1 + 2 = 6.
                result += (headers.name(j).toByteArray(Charset.forName("UTF-8")).size + COLON_SPACE.size +
                        headers.value(j).toByteArray(Charset.forName("UTF-8")).size + CRLF.size).toLong()
            }

            val contentType = body.contentType()
            if (contentType != null) {
                result += ("Content-Type: ".toByteArray(Charset.forName("UTF-8")).size + contentType.toString()
                    .toByteArray(Charset.forName("UTF-8")).size + CRLF.size).toLong()
            }

            // Content-Length line, the blank separator line, the body and its trailing CRLF; for a
            // 5-byte body this is 16 + 1 + 2 + 2 + 5 + 2 = 28 bytes.
            result += ("Content-Length: ".toByteArray(Charset.forName("UTF-8")).size + bodyContentLength.toString()
                .toByteArray(Charset.forName("UTF-8")).size + CRLF.size).toLong() +
                    (CRLF.size + bodyContentLength + CRLF.size)
        }
        // Closing delimiter "--" + boundary + "--" + CRLF, i.e. 2 + 36 + 2 + 2 = 42 bytes.
        result += (DASH_DASH.size + boundary.size + DASH_DASH.size.toLong() + CRLF.size.toLong())
        totalLength = result
        return result
    }

    init {
        // The lists are copied, so later changes to the caller's lists do not alter what this body
        // writes or measures.
        this.partHeaders = partHeaders.toList()
        this.partBodies = partBodies.toList()
        // A fresh random boundary per instance keeps the delimiter unlikely to appear inside part
        // data.
        boundary = UUID.randomUUID().toString().encodeUtf8()
        // The header value becomes "multipart/form-data; boundary=" followed by the same UUID
        // written between parts.
        contentType = (CONTENT_TYPE_MULTIPART.toString() + "; boundary=" + boundary.utf8()).toMediaType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The buffered wrapper batches the small header writes before they reach ProgressSink.
        val sslSink = ProgressSink(sink, this@MultipartBody).buffer()
        for (i in partHeaders.indices) {
            val headers = partHeaders[i]
            val body = partBodies[i]
            sslSink.write(DASH_DASH)
            sslSink.write(boundary)
            sslSink.write(CRLF)
            for (j in 0 until headers.size) {
                sslSink.writeUtf8(headers.name(j))
                    .write(COLON_SPACE)
                    .writeUtf8(headers.value(j))
                    .write(CRLF)
            }

            val contentType = body.contentType()
            if (contentType != null) {
                sslSink.writeUtf8("Content-Type: ")
                    .writeUtf8(contentType.toString())
                    .write(CRLF)
            }

            val contentLength = body.contentLength()
            // Only written when the length is known, matching contentLength(), which gives up with
            // -1 in the other case.
            if (contentLength != -1L) {
                sslSink.writeUtf8("Content-Length: ")
                    .writeUtf8(contentLength.toString())
                    .write(CRLF)
            }

            // The empty line ends the part's headers; the body bytes follow directly.
            sslSink.write(CRLF)
            body.writeTo(sslSink)
            sslSink.write(CRLF)
        }

        sslSink.write(DASH_DASH)
        sslSink.write(boundary)
        sslSink.write(DASH_DASH)
        sslSink.write(CRLF)
        // Without this flush the last buffered bytes, and their progress callback, would never
        // reach the underlying sink.
        sslSink.flush()
    }
}
