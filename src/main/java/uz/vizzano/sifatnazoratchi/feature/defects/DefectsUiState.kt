/*
 * Immutable screen state for the defect list: two separately cached sections with the active
 * filter choosing between them, plus refresh, fix-dialog and one-shot message fields, replaced by
 * copy on every change.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter

data class DefectsUiState(
    val filter: DefectFilter = DefectFilter.Unfixed,
    val unfixed: DefectSectionState = DefectSectionState(),
    val fixed: DefectSectionState = DefectSectionState(),
    val isRefreshing: Boolean = false,
    val fixDialog: FixDialogState? = null,
    val message: String? = null,
) {
    val section: DefectSectionState
        get() = when (filter) {
            DefectFilter.Unfixed -> unfixed
            DefectFilter.Fixed -> fixed
        }
}
