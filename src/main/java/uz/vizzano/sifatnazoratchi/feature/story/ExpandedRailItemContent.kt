/*
 * Renders the rail entry at a given index by drawing a StoryTile for the StoryGroup at that
 * position, using the shared progress value and click callback.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup

private class ExpandedRailItemContent(
    private val items: List<StoryGroup>,
    private val progress: Float,
    private val onGroupClick: (StoryGroup) -> Unit,
    private val loadingEmployeeId: Int?,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val group = items[index]
        // Keyed on both the callback and the group, so the same click object is reused across
        // recompositions until either one changes.
        val onClick = remember(onGroupClick, group) { ExpandedRailGroupClick(onGroupClick, group) }
        // Only the tile whose employeeId equals loadingEmployeeId shows as uploading, and a null
        // loadingEmployeeId marks none.
        StoryTile(
            group = group,
            progress = progress,
            onClick = onClick,
            isUploading = loadingEmployeeId != null && group.employeeId == loadingEmployeeId,
        )
    }
}
