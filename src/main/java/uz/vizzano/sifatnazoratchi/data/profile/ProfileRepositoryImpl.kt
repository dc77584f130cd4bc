/*
 * Turns `ProfileApi` calls into `ProfileResult` or `PhotoResult` values, so callers never see HTTP
 * responses or I/O exceptions. Each public method follows the same path: call the API, wrap a 2xx
 * body, turn other statuses into a `WorkError` with `toWorkError(json)`, and map thrown exceptions
 * to `Timeout`, `Network` or `Unknown`. The upload, delete and set-primary calls answer success by
 * calling `photos(employeeId)`, so the caller gets the refreshed list. Before uploading,
 * `uploadPhoto` reads the image through the content resolver, rotates it to match its EXIF tag and
 * re-encodes it as JPEG in memory.
 */
package uz.vizzano.sifatnazoratchi.data.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import uz.vizzano.sifatnazoratchi.data.profile.remote.ProfileApi
import uz.vizzano.sifatnazoratchi.domain.profile.PhotoResult
import uz.vizzano.sifatnazoratchi.domain.profile.ProfileResult
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

@Singleton
class ProfileRepositoryImpl @Inject constructor(
    private val api: ProfileApi,
    private val json: Json,
    @ApplicationContext private val context: Context,
) : ProfileRepository {

    override suspend fun profile(startDate: String, endDate: String): ProfileResult = try {
        val response = api.profile(startDate, endDate)
        if (response.isSuccessful) {
            val profile = response.body()?.toDomain()
                ?: return ProfileResult.Failure(WorkError.Unknown("Javob bo'sh"))
            ProfileResult.Success(profile)
        } else {
            ProfileResult.Failure(response.toWorkError(json))
        }
    } catch (e: SocketTimeoutException) {
        ProfileResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        ProfileResult.Failure(WorkError.Network)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ProfileResult.Failure(WorkError.Unknown(e.message))
    }

    override suspend fun photos(employeeId: Int): PhotoResult = try {
        val response = api.photos(employeeId)
        if (response.isSuccessful) {
            // A null body is read as an empty list, so the caller gets `Success` with zero photos.
            PhotoResult.Success(response.body().orEmpty().map { it.toDomain() })
        } else {
            PhotoResult.Failure(response.toWorkError(json))
        }
    } catch (e: SocketTimeoutException) {
        PhotoResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        PhotoResult.Failure(WorkError.Network)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        PhotoResult.Failure(WorkError.Unknown(e.message))
    }

    override suspend fun uploadPhoto(employeeId: Int, uri: Uri): PhotoResult = try {
        // `toPart` returns null for any read, decode or encode failure; this early return skips
        // the network call.
        val part = toPart(uri) ?: return PhotoResult.Failure(WorkError.Unknown("Rasm o'qilmadi"))
        val response = api.uploadPhoto(part)
        if (response.isSuccessful) {
            // If this follow-up fetch fails, the caller gets `Failure` even though the upload
            // itself succeeded.
            photos(employeeId)
        } else {
            PhotoResult.Failure(response.toWorkError(json))
        }
    } catch (e: SocketTimeoutException) {
        PhotoResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        PhotoResult.Failure(WorkError.Network)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        PhotoResult.Failure(WorkError.Unknown(e.message))
    }

    override suspend fun deletePhoto(employeeId: Int, photoId: Int): PhotoResult = try {
        val response = api.deletePhoto(photoId)
        if (response.isSuccessful) {
            photos(employeeId)
        } else {
            PhotoResult.Failure(response.toWorkError(json))
        }
    } catch (e: SocketTimeoutException) {
        PhotoResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        PhotoResult.Failure(WorkError.Network)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        PhotoResult.Failure(WorkError.Unknown(e.message))
    }

    override suspend fun setPrimaryPhoto(employeeId: Int, photoId: Int): PhotoResult = try {
        val response = api.setPrimaryPhoto(photoId)
        if (response.isSuccessful) {
            photos(employeeId)
        } else {
            PhotoResult.Failure(response.toWorkError(json))
        }
    } catch (e: SocketTimeoutException) {
        PhotoResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        PhotoResult.Failure(WorkError.Network)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        PhotoResult.Failure(WorkError.Unknown(e.message))
    }

    // Rotate per EXIF and re-encode as JPEG for upload.
    private fun toPart(uri: Uri): MultipartBody.Part? = runCatching {
        // A null stream or an undecodable image makes the whole `toPart` return null; the inline
        // `runCatching` lambda allows this non-local return.
        val decoded = context.contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream)
        } ?: return null
        // `applyExifRotation` opens its own stream because decoding has already consumed this one.
        val oriented = applyExifRotation(decoded, uri)

        val out = ByteArrayOutputStream()
        oriented.compress(Bitmap.CompressFormat.JPEG, JpegQuality, out)
        // Recycling is done only after the JPEG bytes are in `out`, so the bitmap memory is freed
        // before the request body is built.
        oriented.recycle()
        val body = out.toByteArray().toRequestBody(JpegMime.toMediaType())
        // The server receives the image under the form field `photo` with the fixed filename
        // `photo.jpg`.
        MultipartBody.Part.createFormData("photo", "photo.jpg", body)
    }.getOrNull()

    private fun applyExifRotation(bitmap: Bitmap, uri: Uri): Bitmap {
        // Any error while reading EXIF yields 0°, so the image is uploaded unrotated rather than
        // failing.
        val degrees = runCatching {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                val orientation = ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
                when (orientation) {
                    // Only the three pure rotations are handled; mirrored or transposed
                    // orientations fall to 0° and are left as they are.
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        }.getOrDefault(0f)
        if (degrees == 0f) return bitmap
        val matrix = Matrix().apply { postRotate(degrees) }
        // The last argument enables filtering while the image is rotated; for 90° the width and
        // height swap, e.g. 4000×3000 becomes 3000×4000.
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // `createBitmap` may return the same instance, so the source is recycled only when a new
        // bitmap was made.
        if (rotated !== bitmap) bitmap.recycle()
        return rotated
    }
}
