package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
private fun AttendanceSection(
    profile: Profile,
) {
    // Every record falls into exactly one count, so present plus absent equals the list size.
    val present = profile.attendance.count { it.present }
    val absent = profile.attendance.count { !it.present }
    // Photo currently opened from the history list, if any.
    val openShot = remember { mutableStateOf<AttendanceShot?>(null) }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = Spacing.s5, vertical = Spacing.s4),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
        contentPadding = PaddingValues(bottom = Spacing.s8),
    ) {
        item(key = "summary") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the row into two same-width halves.
                AttendanceStat(
                    value = present,
                    label = "Kun kelgan",
                    color = Palette.success600,
                    background = Palette.success50,
                    modifier = Modifier.weight(1f),
                )
                AttendanceStat(
                    value = absent,
                    label = "Kun kelmagan",
                    color = Palette.error600,
                    background = Palette.error50,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Dates are the item keys, so each date may appear at most once; a repeated key makes
        // LazyColumn throw. Rows are listed newest first.
        items(profile.attendance.sortedByDescending { it.date }, key = { it.date }) { day ->
            AttendanceRow(day, onOpenShot = { openShot.value = it })
        }
        // With no records the summary still shows, reading 0 and 0, above this message.
        if (profile.attendance.isEmpty()) {
            item(key = "empty") {
                ListEmptyState(
                    title = "Davomat hozircha yo'q",
                    body = "Bugungi davomatni belgilab, kunni yozib qo'ying.",
                )
            }
        }
    }
    // The viewer sits outside the list, and dismissing it clears the state, which closes it.
    openShot.value?.let { shot ->
        AttendanceShotViewer(shot, onClose = { openShot.value = null })
    }
}

/**
 * Full-width dialog that shows one attendance photo.
 */
@Composable
private fun AttendanceShotViewer(
    shot: AttendanceShot,
    onClose: () -> Unit,
) {
    // Turning off the platform default width lets the content span the whole screen instead of the
    // narrower default dialog width.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        AttendanceShotContent(onClose = onClose, shot = shot)
    }
}
