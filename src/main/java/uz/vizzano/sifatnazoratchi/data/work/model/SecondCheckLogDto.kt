/*
 * Describes one second-check log entry for kotlinx.serialization; id must be present, while absent
 * fields decode to their defaults.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable
import uz.vizzano.sifatnazoratchi.core.network.LenientDoubleSerializer

@Serializable
data class SecondCheckLogDto(
    val id: Int,
    @Serializable(with = LenientDoubleSerializer::class)
    val amount: Double = 0.0,
    val date: String? = null,
    val status: String? = null,
)
