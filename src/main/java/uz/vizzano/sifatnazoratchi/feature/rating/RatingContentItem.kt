/*
 * Turns a list of rating entries into an indexed lazy-list item renderer that draws one row card
 * per index. Highlight and expansion are worked out from the current employee id and the UI state
 * on each call, and taps go to the callbacks.
 */
package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry

/** Renders the rating row at a given index of [items]. */
internal class RatingContentItem(
  private val items: List<RatingEntry>,
  private val currentEmployeeId: Int?,
  private val state: RatingUiState,
  private val onToggleExpand: (Int) -> Unit,
  private val onProfileOpen: (RatingEntry) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // Throws if the index is outside the list, so the item count must equal items.size.
    val entry = items[index]
    // A null id highlights nothing; an id of 7 highlights only the entry whose employeeId is 7.
    RatingRowCard(
      entry = entry,
      isCurrentUser = currentEmployeeId != null && entry.employeeId == currentEmployeeId,
      expanded = state.expandedEmployeeId == entry.employeeId,
      onToggle = { onToggleExpand(entry.employeeId) },
      onOpenProfile = { onProfileOpen(entry) },
    )
  }
}
