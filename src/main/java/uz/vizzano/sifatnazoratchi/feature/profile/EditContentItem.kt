/*
 * Renders one photo tile of a lazy grid from its index. It looks up the photo in items and marks
 * the tile selected when selectedId holds that photo's id. Each click toggles the shared
 * selection, so tapping the selected photo clears it. Set-primary and delete clear the selection
 * first, then pass the photo id to the caller's callback.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import uz.vizzano.sifatnazoratchi.domain.profile.ProfilePhoto

class EditContentItem(private val items: List<ProfilePhoto>, private val busy: Boolean, private val onSetPrimary: (Int) -> Unit, private val onDelete: (Int) -> Unit, private val selectedId: MutableState<Int?>) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        val photo = items[index]
        // Selection is stored as one photo id, not a grid position.
        val selected = selectedId.value == photo.id
        // PhotoTile is composable, so it is run with the composer the grid hands to this item
        val tile: @Composable () -> Unit = {
            PhotoTile(
                photo = photo,
                selected = selected,
                busy = busy,
                onClick = { selectedId.value = if (selectedId.value == photo.id) null else photo.id },
                onSetPrimary = { selectedId.value = null; onSetPrimary(photo.id) },
                onDelete = { selectedId.value = null; onDelete(photo.id) },
            )
        }
        // A changed value of 0 gives the tile no hint that its inputs are unchanged.
        @Suppress("UNCHECKED_CAST")
        (tile as (Composer, Int) -> Unit)(composer, 0)
    }
}
