/*
 * Serves as the item lambda of a lazy list: for each index the list passes in, it renders the day
 * at that position together with one body weight shared by every row.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uz.vizzano.sifatnazoratchi.domain.activity.ActivityDay
import uz.vizzano.sifatnazoratchi.domain.activity.BodyWeight

// Row content of the activity list: one DayRow per day.
class ActivityItemContent(
    private val items: List<ActivityDay>,
    private val weight: BodyWeight,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes straight from the lazy list, so the item count given to the list must
        // not exceed items.size, or this lookup throws.
        DayRow(items[index], weight)
    }
}
