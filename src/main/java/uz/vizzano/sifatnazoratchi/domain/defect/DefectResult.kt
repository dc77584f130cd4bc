package uz.vizzano.sifatnazoratchi.domain.defect

import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/**
 * Nuqsonlar sahifasini yuklash natijasi: yangi sahifa yoki [WorkError].
 */
sealed interface DefectResult {
    /**
     * Sealed, so every `when` over a result must handle both the loaded page and the error.
     */
    data class Success(val page: DefectPage) : DefectResult
    data class Failure(val error: WorkError) : DefectResult
}
