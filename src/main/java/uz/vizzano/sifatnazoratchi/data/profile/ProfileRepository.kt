/*
 * Declares the suspend data contract for profiles: a profile fetch bounded by start and end dates,
 * and listing, uploading, making primary and deleting an employee's photos.
 */
package uz.vizzano.sifatnazoratchi.data.profile

import android.net.Uri
import uz.vizzano.sifatnazoratchi.domain.profile.PhotoResult
import uz.vizzano.sifatnazoratchi.domain.profile.ProfileResult

interface ProfileRepository {
    suspend fun profile(startDate: String, endDate: String): ProfileResult
    suspend fun photos(employeeId: Int): PhotoResult
    suspend fun uploadPhoto(employeeId: Int, uri: Uri): PhotoResult
    suspend fun setPrimaryPhoto(employeeId: Int, photoId: Int): PhotoResult
    suspend fun deletePhoto(employeeId: Int, photoId: Int): PhotoResult
}
