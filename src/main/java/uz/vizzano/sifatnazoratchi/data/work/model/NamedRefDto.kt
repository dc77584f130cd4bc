package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable

/** Compact `{ id, name }` shape. */
@Serializable
data class NamedRefDto(
    val id: Int,
    val name: String? = null,
)
