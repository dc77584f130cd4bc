/*
 * Turns a CameraX frame into an upright bitmap: the first plane's bytes are decoded, then rotated
 * by the frame's rotation metadata. Bitmaps can then be compressed to JPEG at quality 85. Because
 * `use` wraps the whole body, the frame is closed on every path, including the early null returns.
 */
package uz.vizzano.sifatnazoratchi.core.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream

/**
 * Kadrning birinchi tekisligini bitmapga dekodlaydi va metadatadagi burilish
 * bo'yicha to'g'rilaydi. Kadr har doim yopiladi.
 */
internal fun ImageProxy.toUprightBitmap(): Bitmap? = use { frame ->
    val buffer = frame.planes.firstOrNull()?.buffer ?: return null
    // The buffer's remaining bytes are copied into an array, and decodeByteArray returns null when
    // they are not a decodable image.
    val bytes = ByteArray(buffer.remaining()).also(buffer::get)
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOptions())
        ?: return null
    bitmap.rotated(frame.imageInfo.rotationDegrees.toFloat())
}

/** Bitmapni JPEG baytlariga siqadi. */
internal fun Bitmap.toJpegBytes(): ByteArray =
    ByteArrayOutputStream().use { output ->
        compress(Bitmap.CompressFormat.JPEG, JpegQuality, output)
        output.toByteArray()
    }

private fun decodeOptions() = BitmapFactory.Options().apply {
    // Alfa kanalsiz, kamroq xotira.
    inPreferredConfig = Bitmap.Config.RGB_565
}

private fun Bitmap.rotated(degrees: Float): Bitmap {
    if (degrees == 0f) return this
    val matrix = Matrix().apply { postRotate(degrees) }
    val out = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    // createBitmap can return the same instance, so the source is recycled only when a new bitmap
    // was made. Callers must not reuse the pre-rotation bitmap afterwards.
    if (out !== this) recycle()
    return out
}

private const val JpegQuality = 85
