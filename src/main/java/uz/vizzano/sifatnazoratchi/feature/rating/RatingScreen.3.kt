package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.time.Instant
import java.time.ZoneId
import uz.vizzano.sifatnazoratchi.core.format.formatDate
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
private fun RatingDatePickerButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text("Bekor", color = Palette.textMuted) }
}

@Composable
internal fun ColumnScope.RatingDatePickerContent(state: DatePickerState) {
    // The state's selectedDateMillis is UTC midnight of the picked day, so converting it in the
    // device zone would show the previous day west of UTC. formatDate receives the ISO form, for
    // example "2024-03-05", and the placeholder shows while nothing is picked.
    DatePicker(
        state = state,
        title = {
            Text(
                text = "Sanani belgilang",
                modifier = Modifier.padding(top = Spacing.s4, start = Spacing.s5, end = Spacing.s5),
                color = Palette.textMuted,
            )
        },
        headline = {
            // The picked day is read as a UTC calendar date.
            val selectedDate = state.selectedDateMillis?.let { millis ->
                Instant.ofEpochMilli(millis)
                    .atZone(ZoneId.of("UTC"))
                    .toLocalDate()
                    .toString()
            }
            Text(
                text = selectedDate?.let { formatDate(it) } ?: "Sana tanlanmagan",
                modifier = Modifier.padding(start = Spacing.s6, end = Spacing.s6, bottom = Spacing.s3),
                color = Palette.textStrong,
                style = AppType.h2Mobile,
            )
        },
    )
}

@Composable
private fun RatingContent(
    state: RatingUiState,
    currentEmployeeId: Int?,
    onToggleExpand: (Int) -> Unit,
    onProfileOpen: (RatingEntry) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = Spacing.s5,
            top = Spacing.s2,
            end = Spacing.s5,
            bottom = mainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // Without podium entries the list starts directly with the ranked rows, and no "podium"
        // item exists.
        if (state.podium.isNotEmpty()) {
            item(key = "podium") {
                PodiumCard(state.podium, currentEmployeeId, onProfileOpen = onProfileOpen)
            }
        }
        // Rows are keyed by employeeId so an expanded row keeps its state when the list reorders.
        // Duplicate ids in rest make LazyColumn throw.
        items(state.rest, key = { it.employeeId }) { entry ->
            RankedRow(
                entry = entry,
                onClick = { onToggleExpand(entry.employeeId) },
                onProfileOpen = onProfileOpen,
            )
        }
    }
}
