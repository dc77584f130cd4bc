package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Pill-shaped segmented control with one equally weighted cell per history tab.
@Composable
private fun HistoryTabs(tab: HistoryTab, onSelect: (HistoryTab) -> Unit) {
    // The inner padding keeps a sunken rim visible around the active cell.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s1),
        horizontalArrangement = Arrangement.Start,
    ) {
        // Cells follow enum declaration order, so a new HistoryTab entry adds a cell.
        HistoryTab.entries.forEach { t ->
            val active = t == tab
            // Clip comes before background and clickable so the highlight and ripple stay inside
            // the pill, and padding comes after clickable so the whole cell is tappable.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(if (active) Palette.surfaceCard else Color.Transparent)
                    .clickable { onSelect(t) }
                    .padding(vertical = Spacing.s2),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = t.label,
                    style = AppType.button,
                    color = if (active) Palette.success600 else Palette.textMuted,
                    maxLines = 1,
                )
            }
        }
    }
}

// Label on the left, single-line value aligned to the end.
@Composable
private fun InfoRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The value is unweighted, so the Row measures it first and the label only gets the width
        // left over. A long value can squeeze the label, and it ellipsizes only past the full row
        // width.
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = AppType.body,
            color = Palette.textMuted,
        )
        Text(
            value,
            style = AppType.label,
            color = Palette.textStrong,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
