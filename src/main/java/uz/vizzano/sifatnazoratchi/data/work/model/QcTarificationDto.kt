/*
 * Serializable record holding an optional id and name plus a numeric summa.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable
import uz.vizzano.sifatnazoratchi.core.network.LenientDoubleSerializer

/**
 * summa is decoded through LenientDoubleSerializer and defaults to 0.0 when absent.
 */
@Serializable
data class QcTarificationDto(
    val id: Int? = null,
    val name: String? = null,
    @Serializable(with = LenientDoubleSerializer::class) val summa: Double = 0.0
)
