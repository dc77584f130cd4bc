/*
 * Serializable count, pending and approved totals; fields missing from the input decode as zero or
 * null.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable

@Serializable
data class QcStageFailDto(
    val count: Int = 0,
    val pending: Int = 0,
    val approved: Int = 0,
    val tarification: QcTarificationDto? = null
)
