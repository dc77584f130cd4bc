package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val SectionPadding = PaddingValues(Spacing.s4)

// Groups the work log by order or by day, sorts the groups by earnings (highest first)
// and lays them out in a lazy list.
@Composable
private fun WorkSection(
    profile: Profile,
    grouping: WorkGrouping,
    expandedKey: String?,
    onGroupingSelect: (WorkGrouping) -> Unit,
    onToggleGroup: (String) -> Unit,
) {
    // Sums every work regardless of grouping; zero when the log is empty.
    val total = profile.works.sumOf { it.earned }
    // Works without an order name share one fallback group, and orders with equal names merge.
    // Groups with equal earnings keep first-seen order because the sort is stable.
    val groups = profile.works
        .groupBy { w -> when (grouping) { WorkGrouping.Model -> w.orderName ?: "Nomsiz buyurtma"; WorkGrouping.Day -> w.date } }
        .toList().sortedByDescending { (_, l) -> l.sumOf { it.earned } }

    LazyColumn(
        contentPadding = SectionPadding,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        workSectionItems(groups, total, grouping, onGroupingSelect, expandedKey, onToggleGroup)
    }
}
