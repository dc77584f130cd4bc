package uz.vizzano.sifatnazoratchi.domain.rating

/**
 * Reyting domen modeli.
 */

data class RatingEntry(
    val rank: Int,
    val employeeId: Int,
    val name: String,
    val avatarUrl: String?,
    val group: String?,
    val totalEarned: Double,
    val totalQuantity: Int,
    val totalMinutes: Double,
    val works: List<RatingWork>,
)
