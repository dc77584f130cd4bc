/*
 * Decodes one page of DefectDto records along with its paging counts from snake_case JSON keys.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When keys are missing, this yields page 1 of 1 with no records and a total of 0.
 */
@Serializable
data class QualityControlPageDto(
    @SerialName("current_page") val currentPage: Int = 1,
    val data: List<DefectDto> = emptyList(),
    @SerialName("last_page") val lastPage: Int = 1,
    val total: Int = 0,
)
