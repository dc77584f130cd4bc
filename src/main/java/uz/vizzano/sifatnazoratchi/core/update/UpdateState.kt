/*
 * Closed set of update pipeline states: every state except Idle carries the UpdateInfo, and
 * Downloading also carries a progress percent.
 */
package uz.vizzano.sifatnazoratchi.core.update

/** Update pipeline holati. */
sealed interface UpdateState {
    data object Idle : UpdateState
    data class Downloading(val info: UpdateInfo, val percent: Int) : UpdateState
    data class Ready(val info: UpdateInfo) : UpdateState
    data class Installing(val info: UpdateInfo) : UpdateState
}
