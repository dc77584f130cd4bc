package uz.vizzano.sifatnazoratchi.domain.profile

import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/**
 * Profil suratlarini yuklash natijasi: suratlar ro'yxati yoki [WorkError].
 */
sealed interface PhotoResult {
    /**
     * Success may carry an empty list, which is still distinct from a Failure.
     */
    data class Success(val photos: List<ProfilePhoto>) : PhotoResult
    data class Failure(val error: WorkError) : PhotoResult
}
