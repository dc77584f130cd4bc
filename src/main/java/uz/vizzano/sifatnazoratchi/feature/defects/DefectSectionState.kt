/*
 * Immutable UI state of one paged, searchable defect list; defaults mean a first load is running
 * with nothing fetched yet.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import uz.vizzano.sifatnazoratchi.domain.defect.Defect

data class DefectSectionState(
    val query: String = "",
    val items: List<Defect> = emptyList(),
    val page: Int = 0,
    val total: Int = 0,
    val hasMore: Boolean = true,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val error: String? = null
)
