/*
 * Sends the content behind a Uri by opening it through the content resolver and copying it into
 * the OkHttp sink on each write, reporting the type and length given by the caller.
 */
package uz.vizzano.sifatnazoratchi.data.story

import android.content.Context
import android.net.Uri

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

/** A RequestBody that streams straight from the content [uri] (no buffering in memory). */
internal class StreamingRequestBody(
    private val context: Context,
    private val uri: Uri,
    private val type: MediaType?,
    private val size: Long,
) : RequestBody() {
    override fun contentType() = type
    override fun contentLength() = size
    override fun writeTo(sink: BufferedSink) {
        // A null stream from openInputStream becomes an IOException, and use closes the stream
        // even when the copy fails.
        context.contentResolver.openInputStream(uri)?.use { input ->
            sink.writeAll(input.source())
        } ?: throw IOException("Faylni ochib bo'lmadi: $uri")
    }
}
