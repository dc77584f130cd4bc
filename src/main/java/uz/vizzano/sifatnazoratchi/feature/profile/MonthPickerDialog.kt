package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.composables.icons.lucide.ChevronLeft
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide

import java.time.Month
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Fixed column count for the month grid; with 12 months this gives 4 rows of 3.
 */
private const val MonthColumns = 3
private val MonthCellHeight = 48.dp
/**
 * Locale used only to produce the short month names shown in each tile.
 */
private val UzLocale: Locale = Locale("uz")

/**
 * Custom month picker: a year-prev/next header flanked by icon arrows, and a
 * 3×4 grid of 12 months. Selecting a month calls [onSelect]; future months are disabled.
 */
@Composable
fun MonthPickerDialog(
    current: YearMonth,
    onDismiss: () -> Unit,
    onSelect: (YearMonth) -> Unit,
) {
    // The displayed year is seeded from current.year on first composition and then changed only by
    // the arrows. The remember call has no key, so a new current passed in while the dialog is
    // open does not reset it.
    var year by remember { mutableStateOf(current.year) }
    // Read from the system clock on each recomposition; it caps both the next-year arrow and which
    // month tiles are enabled.
    val thisMonth = YearMonth.now()

    // Back presses and taps outside the dialog go to onDismiss; picking a month calls only
    // onSelect, so closing after a selection is left to the caller.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.xxl))
                .background(Palette.surfaceCard)
                .padding(Spacing.s5),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Oyni tanlang",
                style = AppType.label,
                color = Palette.textMuted,
            )

            Spacer(Modifier.height(Spacing.s3))

            // Year header: previous arrow, year, next arrow.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Always enabled, so there is no lower limit on how far back the user can page.
                YearArrow(
                    icon = Lucide.ChevronLeft,
                    description = "Oldingi yil",
                    enabled = true,
                    onClick = { year -= 1 },
                )
                // Weight 1f lets the year label take the remaining row width, pushing the two
                // arrows to the edges.
                Text(
                    year.toString(),
                    style = AppType.h2Mobile,
                    color = Palette.textStrong,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                )
                // Only block advancing once the current year is reached; past months are
                // selectable regardless of which year is on screen.
                YearArrow(
                    icon = Lucide.ChevronRight,
                    description = "Keyingi yil",
                    enabled = year < thisMonth.year,
                    onClick = { year += 1 },
                )
            }

            Spacer(Modifier.height(Spacing.s4))

            // 3×4 month grid with a fixed number of columns.
            LazyVerticalGrid(
                columns = GridCells.Fixed(MonthColumns),
                verticalArrangement = Arrangement.spacedBy(Spacing.s2),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                // Keys are the month numbers 1 to 12, so they stay the same when the year changes
                // and the same 12 items are recomposed with the new year.
                items(Month.entries, key = { it.value }) { month ->
                    val ym = YearMonth.of(year, month)
                    // The locale's short month name has its first character uppercased so tile
                    // labels start with a capital letter.
                    val label = month.getDisplayName(TextStyle.SHORT, UzLocale)
                        .replaceFirstChar { it.uppercase() }
                    // Selection compares the whole YearMonth, so the highlight appears only while
                    // the displayed year equals current.year. A month is enabled unless it is
                    // after thisMonth: if now is 2024-05, then 2024-05 is enabled and 2024-06 is
                    // not.
                    MonthCell(
                        label = label,
                        selected = ym == current,
                        enabled = !ym.isAfter(thisMonth),
                        onClick = { onSelect(ym) },
                    )
                }
            }
        }
    }
}

// Small round icon button sized for the year row.
@Composable
private fun YearArrow(icon: ImageVector, description: String, enabled: Boolean, onClick: () -> Unit) {
    // A disabled arrow is drawn with the muted tint but keeps its sunken circular background.
    val tint = if (enabled) Palette.textPrimary else Palette.textDisabled
    Box(
        modifier = Modifier
            .size(Sizing.controlMdTouch)
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(Sizing.iconMd), tint = tint)
    }
}

// A month tile — selected (primary fill) and disabled (future) states.
@Composable
private fun MonthCell(label: String, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // Selected is checked before enabled, so a selected tile always gets the primary fill. This
    // includes a future current month, which is highlighted but still not clickable.
    val bg = when {
        selected -> Palette.primary600
        enabled -> Palette.surfaceSunken
        else -> Color.Transparent
    }
    val fg = when {
        selected -> Palette.textOnColor
        enabled -> Palette.textPrimary
        else -> Palette.textDisabled
    }
    Box(
        modifier = Modifier
            .height(MonthCellHeight)
            .clip(RoundedCornerShape(Radius.md))
            .background(bg)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, style = AppType.button, color = fg)
    }
}
