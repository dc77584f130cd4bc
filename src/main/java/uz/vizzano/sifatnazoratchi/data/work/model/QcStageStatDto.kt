/*
 * Serializable count and optional tarification, defaulting to zero and null when absent from the
 * input.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable

@Serializable
data class QcStageStatDto(
    val count: Int = 0,
    val tarification: QcTarificationDto? = null
)
