/*
 * Shows the current month as a tappable pill for the top app bar and opens a month picker dialog
 * from it. A local flag set by the tap decides whether MonthPickerDialog is composed. Both dialog
 * callbacks clear that flag, and a selection is then forwarded to the caller. The month text comes
 * from the file-level formatter, which uses Uzbek stand-alone month names.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.Lucide
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** "may 2026": the stand-alone month name and the year. */
private val monthFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("LLLL yyyy", Locale("uz"))

/**
 * Compact month-year picker rendered in the top app bar. Tapping the chip opens
 * a month picker dialog; the user picks a month and [onSelect] receives the result.
 */
@Composable
fun AppBarMonthPicker(
    month: YearMonth,
    onSelect: (YearMonth) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This flag is held with remember, not rememberSaveable, so it survives recomposition but
    // resets to false after a configuration change.
    var showPicker by remember { mutableStateOf(false) }

    // Clip comes before background, so the fill follows the pill shape. Clickable comes before
    // padding, so the whole pill, horizontal padding included, is the touch target.
    Row(
        modifier = modifier
            .height(Sizing.controlMdTouch)
            .clip(RoundedCornerShape(Radius.pill))
            .background(Palette.surfaceCard)
            .border(BorderStroke(Sizing.borderWidth, Palette.borderDefault), RoundedCornerShape(Radius.pill))
            .clickable { showPicker = true }
            .padding(horizontal = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // The icon has a null content description, so accessibility services skip it and read only
        // the month text.
        Icon(
            imageVector = Lucide.Calendar,
            contentDescription = null,
            tint = Palette.textMuted,
            modifier = Modifier.size(Sizing.iconSm),
        )
        // Only the first character of the formatted text is uppercased; the rest of the month name
        // and the year stay as the formatter produced them.
        Text(
            text = month.format(monthFormatter).replaceFirstChar { it.uppercase() },
            style = AppType.label,
            color = Palette.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }

    // The dialog exists only while the flag is true, so clearing the flag removes it from
    // composition.
    if (showPicker) {
        // On selection the flag is cleared before the caller's onSelect runs, so the dialog closes
        // whatever the caller does with the month.
        MonthPickerDialog(
            current = month,
            onDismiss = { showPicker = false },
            onSelect = {
                showPicker = false
                onSelect(it)
            },
        )
    }
}
