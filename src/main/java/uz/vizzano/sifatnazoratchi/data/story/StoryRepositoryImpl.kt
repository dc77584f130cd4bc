/*
 * Implements the story repository on top of the Retrofit story API and turns each HTTP call into a
 * StoryResult. Each API call either maps the response body to domain objects or converts an
 * unsuccessful response into a Failure through failure(). Exceptions become Timeout, Network or
 * Unknown errors through call() or create's own identical catch chain. Uploads pick a multipart
 * part by MIME type: videos are size-checked and streamed with a known length, and anything else
 * is downsampled, rotated from EXIF and re-encoded as JPEG in memory.
 */
package uz.vizzano.sifatnazoratchi.data.story

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.OpenableColumns

import androidx.exifinterface.media.ExifInterface

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.SocketTimeoutException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

import uz.vizzano.sifatnazoratchi.core.network.toApiError
import uz.vizzano.sifatnazoratchi.data.story.remote.StoryApi
import uz.vizzano.sifatnazoratchi.data.story.remote.StoryReactionRequest
import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup
import uz.vizzano.sifatnazoratchi.domain.story.StoryReaction
import uz.vizzano.sifatnazoratchi.domain.story.StoryViewer
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

@Singleton
class StoryRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: StoryApi,
    private val json: Json,
) : StoryRepository {

    override suspend fun stories(currentEmployeeId: Int?): StoryResult<List<StoryGroup>> = call {
        val response = api.stories()
        if (!response.isSuccessful) return@call response.failure()
        val list = (response.body() ?: emptyList())
            .mapNotNull { it.toDomain(currentEmployeeId) }
            .sortedByDescending { it.isMine }
        StoryResult.Success(list)
    }

    override suspend fun story(storyId: Int, currentUserId: Int?): StoryResult<Story> = call {
        val response = api.story(storyId)
        if (!response.isSuccessful) return@call response.failure()
        // A successful response with no body, or one that maps to null, is still reported as a
        // Failure.
        response.body()?.toDomain(currentUserId)?.let { StoryResult.Success(it) }
            ?: StoryResult.Failure(WorkError.Unknown("Javob bo'sh"))
    }

    override suspend fun create(uri: Uri, caption: String?): StoryResult<Story> {
        return try {
            // Mijoz tomonida 50 MB dan katta videolar yuborilmaydi.
            val mime = context.contentResolver.getType(uri) ?: ""
            val size = length(uri)
            // An unknown size skips this check. For a video, toVideoPart then returns null, so the
            // upload fails with the unreadable-file error instead. For example, 60,000,000 bytes
            // exceeds 52,428,800, and integer division reports 57 MB.
            if (mime.startsWith("video/") && size != null && size > STORY_MAX_BYTES) {
                val mb = size / (1024 * 1024)
                return StoryResult.Failure(
                    WorkError.Unknown("Video juda katta (${mb} MB). Chegara — ${STORY_MAX_BYTES / (1024 * 1024)} MB."),
                )
            }
            val part = uri.toMediaPart()
                ?: return StoryResult.Failure(WorkError.Unknown("Fayl o'qilmadi"))
            val captionPart = caption?.takeIf { it.isNotBlank() }?.toTextPart()
            val response = api.create(part, captionPart)
            if (!response.isSuccessful) return response.failure()
            // The body is mapped with null as the current user, because this method takes no user
            // id.
            response.body()?.toDomain(null)?.let { StoryResult.Success(it) }
                ?: StoryResult.Failure(WorkError.Unknown("Javob bo'sh"))
        } catch (e: SocketTimeoutException) {
            StoryResult.Failure(WorkError.Timeout)
        } catch (e: IOException) {
            StoryResult.Failure(WorkError.Network)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            StoryResult.Failure(WorkError.Unknown(e.message))
        }
    }

    override suspend fun delete(storyId: Int): StoryResult<Unit> = call {
        val response = api.delete(storyId)
        if (!response.isSuccessful) return@call response.failure()
        StoryResult.Success(Unit)
    }

    override suspend fun viewers(storyId: Int): StoryResult<List<StoryViewer>> = call {
        val response = api.viewers(storyId)
        if (!response.isSuccessful) return@call response.failure()
        // A null body yields an empty list, not a failure.
        StoryResult.Success((response.body() ?: emptyList()).map { it.toDomain() })
    }

    override suspend fun react(storyId: Int, emoji: String, currentUserId: Int?): StoryResult<List<StoryReaction>> = call {
        val response = api.react(storyId, StoryReactionRequest(emoji))
        if (!response.isSuccessful) return@call response.failure()
        // The server's full reaction list after the change is returned, or an empty list if there
        // is no body.
        val reactions = response.body()?.reactions ?: emptyList()
        StoryResult.Success(reactions.map { it.toDomain(currentUserId) })
    }

    override suspend fun removeReaction(storyId: Int, currentUserId: Int?): StoryResult<List<StoryReaction>> = call {
        val response = api.removeReaction(storyId)
        if (!response.isSuccessful) return@call response.failure()
        val reactions = response.body()?.reactions ?: emptyList()
        StoryResult.Success(reactions.map { it.toDomain(currentUserId) })
    }

    // --- private ---

    private fun Uri.toMediaPart(): MultipartBody.Part? {
        val mime = context.contentResolver.getType(this) ?: ""
        // A missing MIME type gives an empty string, so unknown types take the image path and must
        // be decodable as a bitmap.
        return if (mime.startsWith("video/")) toVideoPart(mime) else toJpegPart()
    }

    // Videoni BIR BUTUN bufer qilmaydi — faylni uzatib (streaming) yuboradi.
    private fun Uri.toVideoPart(mime: String): MultipartBody.Part? = runCatching {
        // Returns null from the whole function when the size can't be read, because the streaming
        // body needs a fixed length.
        val len = length(this) ?: return null
        // Only a provider name with an extension is kept; otherwise the name is chosen from the
        // MIME type.
        val displayName = displayName()?.takeIf { it.contains('.') }
            ?: if (mime.contains("quicktime")) "story.mov" else "story.mp4"
        MultipartBody.Part.createFormData(
            "media",
            displayName,
            StreamingRequestBody(context, this, mime.toMediaTypeOrNull(), len),
        )
    }.getOrNull()

    private fun length(uri: Uri): Long? = runCatching {
        // Yields null when the cursor is empty, the column is null, or the query throws.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            ?.use { c -> if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null }
    }.getOrNull()

    private fun Uri.toJpegPart(): MultipartBody.Part? = runCatching {
        // The sample size comes from a separate bounds-only pass, so the stream is opened again
        // here and again for EXIF.
        val opts = BitmapFactory.Options().apply { inSampleSize = sampleSizeFor(this@toJpegPart) }
        val decoded = context.contentResolver.openInputStream(this)?.use {
            BitmapFactory.decodeStream(it, null, opts)
        } ?: return null
        val bitmap = decoded.rotatedByExif(this)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        // The rotated bitmap is released once compressed; only the JPEG bytes are kept.
        bitmap.recycle()
        MultipartBody.Part.createFormData(
            "media",
            "story.jpg",
            out.toByteArray().toRequestBody("image/jpeg".toMediaTypeOrNull()),
        )
    }.getOrNull()

    // Rasm o'lchamini faqat chegaralarni o'qib aniqlaydi va eng katta tomonni MAX_EDGE_PX atrofiga tushiradi.
    private fun sampleSizeFor(uri: Uri): Int {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching {
            // A failed bounds read leaves the dimensions non-positive, which the guard below turns
            // into sample size 1.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        }
        var s = 1
        val largest = maxOf(bounds.outWidth, bounds.outHeight)
        if (largest <= 0) return 1
        // Doubles s while the next halving still leaves at least MAX_EDGE_PX. For 4000 px: 4000/2
        // = 2000 ≥ 1920 gives s = 2, then 4000/4 = 1000 stops. For 3000 px: 1500 < 1920 keeps s =
        // 1, so edges below twice the limit are not reduced.
        while ((largest / (s * 2)) >= MAX_EDGE_PX) s *= 2
        return s
    }

    private fun Uri.displayName(): String? = runCatching {
        context.contentResolver
            .query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }.getOrNull()

    private fun Bitmap.rotatedByExif(uri: Uri): Bitmap {
        val rotation = runCatching {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                when (ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            }
        }.getOrNull() ?: 0f
        if (rotation == 0f) return this
        val matrix = Matrix().apply { postRotate(rotation) }
        // The receiver is recycled only when a new bitmap was produced, so the caller's later
        // recycle targets the surviving instance.
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
            .also { if (it != this) recycle() }
    }

    /**
     * Inline, so return@call inside each block exits only the lambda with a Failure.
     */
    private inline fun <T> call(block: () -> StoryResult<T>): StoryResult<T> = try {
        block()
    } catch (e: SocketTimeoutException) {
        StoryResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        StoryResult.Failure(WorkError.Network)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        StoryResult.Failure(WorkError.Unknown(e.message))
    }

    /**
     * Error parsing of the response is delegated to toApiError with the injected Json.
     */
    private fun Response<*>.failure(): StoryResult.Failure =
        StoryResult.Failure(toApiError(json))

    private companion object {
        const val JPEG_QUALITY = 85
        // Target longest edge used by sampleSizeFor.
        const val MAX_EDGE_PX = 1920
        // Mijoz yuklay oladigan eng katta video hajmi.
        const val STORY_MAX_BYTES: Long = 50L * 1024 * 1024
    }
}
