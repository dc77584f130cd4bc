/*
 * Turns a per-photo span function into an index-based one, passing the grid's span scope through
 * with the photo at that index.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import uz.vizzano.sifatnazoratchi.domain.profile.ProfilePhoto

class EditContentSpanAt(private val span: (LazyGridItemSpanScope, ProfilePhoto) -> GridItemSpan, private val items: List<ProfilePhoto>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items makes items[index] throw.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
