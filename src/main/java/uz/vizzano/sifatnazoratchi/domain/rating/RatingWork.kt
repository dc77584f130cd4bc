/*
 * Holds one work line inside a rating entry: operation, quantity, earnings and seconds.
 */
package uz.vizzano.sifatnazoratchi.domain.rating

data class RatingWork(
    val tarificationId: Int?,
    val operation: String,
    val code: String?,
    val categoryName: String?,
    val quantity: Int,
    val earned: Double,
    val second: Double,
)
