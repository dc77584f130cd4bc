/*
 * Wraps a list of work orders in a single value.
 */
package uz.vizzano.sifatnazoratchi.domain.work

data class DailyWork(
    val orders: List<WorkOrder>,
)
