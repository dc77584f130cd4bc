/*
 * Describes a page of second-check log entries with its month, total and count; every field has a
 * default, so absent keys decode without error.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable
import uz.vizzano.sifatnazoratchi.core.network.LenientDoubleSerializer

@Serializable
data class SecondCheckPageDto(
    val month: String? = null,
    @Serializable(with = LenientDoubleSerializer::class)
    val total: Double = 0.0,
    val count: Int = 0,
    val data: List<SecondCheckLogDto> = emptyList(),
)
