/*
 * Renders the defect at the given index of a lazy list as a DefectCard, binding card clicks and
 * fix clicks to that same defect; index must lie within items.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uz.vizzano.sifatnazoratchi.domain.defect.Defect

@Composable
internal fun LazyItemScope.DefectListItem(
    index: Int,
    items: List<Defect>,
    onDefectClick: (Defect) -> Unit,
    onFixClick: (Defect) -> Unit,
) {
    val defect = items[index]
    DefectCard(
        defect = defect,
        onClick = { onDefectClick(defect) },
        onFixClick = { onFixClick(defect) },
    )
}
