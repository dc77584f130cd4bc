package uz.vizzano.sifatnazoratchi.data.defect

import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.domain.defect.DefectResult
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult

interface DefectRepository {

    /**
     * Returns one page of defects matching filter. search defaults to null, so callers may omit
     * it.
     */
    suspend fun defects(
        filter: DefectFilter,
        page: Int,
        search: String? = null
    ): DefectResult

    suspend fun confirmFix(
        defectId: Int,
        fixedEmployeeId: Int,
        tarificationId: Int
    ): WriteResult
}
