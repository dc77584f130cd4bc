package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Lazy list content of the work section: a total card with the sum in so'm, a row of grouping
// choices, one row per bucket, and an empty state when there are no buckets.
private fun LazyListScope.workSectionItems(
    shown: List<Pair<kotlinx.datetime.Instant, Double>>,
    total: Double,
    grouping: WorkGrouping,
    onGroupingChange: (WorkGrouping) -> Unit,
    zoneId: String,
    onOpenDay: (kotlinx.datetime.LocalDate) -> Unit,
) {
    item(key = "total") {
        AppCard {
            Text("Oylik daromad", color = Palette.textMuted, style = AppType.caption)
            Spacer(Modifier.height(Spacing.s1))
            // Bottom alignment plus the bottom padding on the unit keeps the small "so'm" level
            // with the large figure.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(total.formatSom(), color = Palette.success600, style = AppType.kpiMobile)
                Spacer(Modifier.width(Spacing.s2))
                Text(
                    "so'm",
                    color = Palette.textMuted,
                    style = AppType.body,
                    modifier = Modifier.padding(bottom = Spacing.s1),
                )
            }
        }
    }
    item(key = "grouping") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.full))
                .background(Palette.surfaceSunken)
                .padding(Spacing.s1),
        ) {
            // One equal-width segment per WorkGrouping entry, in declaration order, so adding an
            // entry adds a segment.
            WorkGrouping.entries.forEach { option ->
                val selected = option == grouping
                // Clipping comes before background and clickable so both the highlight and the
                // touch ripple stay inside the rounded shape.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(Radius.full))
                        .background(if (selected) Palette.success600 else Color.Transparent)
                        .clickable { onGroupingChange(option) }
                        .padding(vertical = Spacing.s2),
                    contentAlignment = Alignment.Center,
                ) {
                    // A single line keeps all segments the same height when a label is too long
                    // for its share of the width.
                    Text(
                        "${option.label} bo'yicha",
                        color = if (selected) Palette.textOnColor else Palette.textMuted,
                        style = AppType.button,
                        maxLines = 1,
                    )
                }
            }
        }
    }
    // Bucket start instants are the item keys, so shown must not hold two entries with the same
    // start; a lazy list rejects duplicate keys.
    items(
        items = shown,
        key = { it.first },
    ) { (startAt, earned) ->
        EarningRow(
            startAt = startAt,
            amount = earned,
            grouping = grouping,
            zoneId = zoneId,
            onOpenDay = onOpenDay,
        )
    }
    // The empty state follows the total and grouping items, so the user can still switch grouping
    // when nothing is shown.
    if (shown.isEmpty()) {
        item(key = "empty") {
            EmptyState(title = "Ishlangan audit yo'q")
        }
    }
}
