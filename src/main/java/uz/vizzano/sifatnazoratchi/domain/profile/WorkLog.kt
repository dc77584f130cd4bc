/*
 * Immutable record of one logged operation with its quantity and earnings; the order, model and
 * submodel names and code may be null.
 */
package uz.vizzano.sifatnazoratchi.domain.profile

data class WorkLog(
    val id:            Int,
    val date:          String,
    val orderName:     String?,
    val modelName:     String?,
    val submodelName:  String?,
    val operationName: String,
    val code:          String?,
    val quantity:      Int,
    val earned:        Double,
    val second:        Double,
)
