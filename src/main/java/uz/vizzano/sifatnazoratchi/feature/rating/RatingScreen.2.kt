package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow

import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Trophy

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

import uz.vizzano.sifatnazoratchi.core.format.formatDate
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Rating header with its date chip; the chip opens the date picker dialog.
@Composable
private fun RatingHeader(
    date: LocalDate,
    onDateSelect: (LocalDate) -> Unit,
) {
    // The dialog is shown only while this flag is true. The chip sets it and the dialog callbacks
    // clear it.
    var isPicking by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Spacing.s5, top = Spacing.s4, end = Spacing.s5, bottom = Spacing.s3),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Lucide.Trophy,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconLg),
            tint = Palette.warning600,
        )

        Spacer(Modifier.width(Spacing.s2))

        // weight(1f) gives the title only the width left after the icon and chip, so a long title
        // ellipsizes instead of pushing the chip off screen.
        Text(
            text = "Sifat nazoratchilari reytingi",
            style = AppType.h3Mobile,
            color = Palette.textStrong,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )

        Spacer(Modifier.width(Spacing.s2))

        // The clip comes before background and clickable, so the fill and ripple follow the pill
        // shape. The padding comes after clickable, so the whole pill is the touch target.
        Row(
            modifier = Modifier
                .height(Sizing.controlMdTouch)
                .clip(RoundedCornerShape(Radius.pill))
                .background(Palette.surfaceCard)
                .border(BorderStroke(Sizing.borderWidth, Palette.borderDefault), RoundedCornerShape(Radius.pill))
                .clickable { isPicking = true }
                .padding(horizontal = Spacing.s3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Lucide.Calendar,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.textMuted,
            )
            // date.toString() yields ISO yyyy-MM-dd, the string form formatDate receives here.
            Text(
                text = formatDate(date.toString()),
                style = AppType.label,
                color = Palette.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }

    if (isPicking) {
        // Both callbacks clear isPicking first, so the dialog leaves composition whether the user
        // confirms or cancels.
        RatingDatePicker(
            date = date,
            onDismiss = { isPicking = false },
            onConfirm = { picked ->
                isPicking = false
                onDateSelect(picked)
            },
        )
    }
}

/**
 * Native Material 3 {@link DatePickerDialog}, restricted to past + today
 * (see {@link PastAndTodayOnly}). The picker works in UTC epoch millis, so
 * the selection is converted back to a {@link LocalDate} in the same zone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RatingDatePicker(
    date: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate) -> Unit,
) {
    // The picker reads millis as UTC midnight. Converting through the device zone instead could
    // shift the shown day by one in zones east or west of UTC.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        selectableDates = PastAndTodayOnly,
    )

    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let { millis ->
                        val picked = Instant.ofEpochMilli(millis).atZone(ZoneId.of("UTC")).toLocalDate()
                        // A null selection (nothing chosen) falls through to onDismiss, so
                        // onDateSelect only ever receives a real date.
                        onConfirm(picked)
                    } ?: onDismiss()
                },
            ) { Text(text = "Tanlash") }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
            ) { Text(text = "Bekor qilish") }
        },
    ) {
        DatePicker(
            state = state,
        )
    }
}
