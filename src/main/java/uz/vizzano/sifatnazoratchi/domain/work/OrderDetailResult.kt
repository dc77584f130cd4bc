/*
 * Holds either an OrderDetail or a WorkError, so a when over it needs only these two branches.
 */
package uz.vizzano.sifatnazoratchi.domain.work

sealed interface OrderDetailResult {
    data class Success(val data: OrderDetail) : OrderDetailResult
    data class Failure(val error: WorkError) : OrderDetailResult
}
