package api.request.body

import app.chat.sdk.internal.network.boundarySize
import app.chat.sdk.internal.network.buffer
import app.chat.sdk.internal.network.headerCount
import d.m.a.a0.b.b0
import d.m.a.a0.b.u
import d.m.a.a0.b.x
import d.m.a.a0.c.e_2
import d.m.a.a0.c.f_2
import d.m.a.a0.c.h_2
import d.m.a.a0.c.j_2
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID

/**
 * Writes the parts in list order, each framed by a random boundary, and ends with a closing
 * boundary line.
 */
class MultipartBody(
    partHeaders: List<u>,
    partBodies: List<b0>,
    private val tag: String?,
    private val listener: ProgressListener?
) : b0() {

    companion object {
        private val CONTENT_TYPE_MULTIPART = x.c.b("multipart/form-data")
        private val COLON_SPACE = byteArrayOf(':'.toByte(), ' '.toByte())
        private val CRLF = byteArrayOf('\r'.toByte(), '\n'.toByte())
        private val DASH_DASH = byteArrayOf('-'.toByte(), '-'.toByte())
    }

    /**
     * Indices of partHeaders and partBodies are paired, so both lists must have the same length.
     */
    private val partHeaders: List<u>
    private val partBodies: List<b0>
    private val boundary: h_2
    private val contentType: x
    /**
     * Running total across writes and never reset, so writing the body twice keeps counting from
     * the earlier total.
     */
    private var bytesWritten: Long = 0
    /**
     * Stays 0 until a() has run, so progress calls made before then report 0 as the expected
     * total.
     */
    private var totalLength: Long = 0

    /**
     * Forwards every write and reports the progress to the listener.
     */
    private class ProgressSink(sink: f_2,
                               private val body: MultipartBody) : j_2(sink) {

        @Throws(IOException::class)
        override fun A0(source: e_2, byteCount: Long) {
            // The count is added only after the delegate accepts the write, so a failing write is
            // not counted.
            super.A0(source, byteCount)
            body.bytesWritten += byteCount

            body.listener?.onProgress(body.tag, byteCount,
                body.bytesWritten, body.totalLength)
        }
    }

    override fun b() = contentType

    @Throws(IOException::class)
    override fun a(): Long {
        // Must produce exactly the byte count that e() writes, line for line, or the declared
        // length will not match the bytes sent.
        var result = 0L
        for (i in partHeaders.indices) {
            val headers = partHeaders[i]
            val body = partBodies[i]
            val bodyContentLength = body.a()
            // One part of unknown length makes the whole body's length unknown.
            if (bodyContentLength == -1L) {
                return -1
            }

            // Opening boundary line: with a 36-character UUID boundary this is 2 + 36 + 2 = 40
            // bytes.
            result += (DASH_DASH.size + boundary.boundarySize() + CRLF.size).toLong()
            for (j in 0 until headers.headerCount()) {
                result += (headers.f(j).toByteArray(Charset.forName("UTF-8")).size + COLON_SPACE.size +
                        headers.i(j).toByteArray(Charset.forName("UTF-8")).size + CRLF.size).toLong()
            }

            val contentType = body.b()
            if (contentType != null) {
                result += ("Content-Type: ".toByteArray(Charset.forName("UTF-8")).size + contentType.toString()
                    .toByteArray(Charset.forName("UTF-8")).size + CRLF.size).toLong()
            }

            // The Content-Length header is always counted here, because a part of unknown length
            // has already returned -1 above.
            result += ("Content-Length: ".toByteArray(Charset.forName("UTF-8")).size + bodyContentLength.toString()
                .toByteArray(Charset.forName("UTF-8")).size + CRLF.size).toLong() +
                    (CRLF.size + bodyContentLength + CRLF.size).toInt()
        }
        // Closing line "--boundary--" plus CRLF: 2 + 36 + 2 + 2 = 42 bytes for a UUID boundary.
        result += (DASH_DASH.size + boundary.boundarySize() + DASH_DASH.size.toLong() + CRLF.size.toLong())
        // Cached so ProgressSink can report it as the expected total.
        totalLength = result
        return result
    }

    init {
        // Copied so later changes to the caller's lists cannot desynchronise the headers and
        // bodies.
        this.partHeaders = partHeaders.toList()
        this.partBodies = partBodies.toList()
        // A random UUID makes it unlikely that the boundary appears inside any part's data.
        boundary = h_2.q.c(UUID.randomUUID().toString())
        contentType = x.c.b(CONTENT_TYPE_MULTIPART.toString() + "; boundary=" + boundary.D())
    }

    @Throws(IOException::class)
    override fun e(sink: f_2) {
        // Buffered over the progress sink, so progress is reported as buffered chunks reach it,
        // not once per header line.
        val sslSink = ProgressSink(sink, this@MultipartBody).buffer()
        for (i in partHeaders.indices) {
            val headers = partHeaders[i]
            val body = partBodies[i]
            sslSink.H(DASH_DASH)
            sslSink.O0(boundary)
            sslSink.H(CRLF)
            for (j in 0 until headers.headerCount()) {
                sslSink.B(headers.f(j))
                    .H(COLON_SPACE)
                    .B(headers.i(j))
                    .H(CRLF)
            }

            val contentType = body.b()
            if (contentType != null) {
                sslSink.B("Content-Type: ")
                    .B(contentType.toString())
                    .H(CRLF)
            }

            val contentLength = body.a()
            if (contentLength != -1L) {
                sslSink.B("Content-Length: ")
                    .B(contentLength.toString())
                    .H(CRLF)
            }

            // The blank line ends the part headers, and the part's own bytes start right after it.
            sslSink.H(CRLF)
            body.e(sslSink)
            sslSink.H(CRLF)
        }

        sslSink.H(DASH_DASH)
        sslSink.O0(boundary)
        sslSink.H(DASH_DASH)
        sslSink.H(CRLF)
        // Without this flush, the bytes still in the buffer would never reach the sink or be
        // counted for progress.
        sslSink.flush()
    }
}
