package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.domain.profile.AttendanceDay
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.domain.profile.WorkLog
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Must be assigned before AttendanceSection first composes; reading it unset throws
 * UninitializedPropertyAccessException.
 */
private lateinit var SectionPadding: PaddingValues

@Composable
private fun WorkOperationRow(log: WorkLog) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.md))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all width the single-line earnings pill leaves free.
        Column(modifier = Modifier.weight(1f)) {
            // A null or blank code shows a dash instead of an empty label.
            Text(
                log.code?.takeIf(String::isNotBlank) ?: "—",
                style = AppType.label,
                color = Palette.primary600,
            )
            Text(
                log.operationName.ifBlank { "Nomsiz operatsiya" },
                style = AppType.caption,
                color = Palette.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(Spacing.s1))
            Text(
                "${formatQuantity(log.quantity)} ta",
                style = AppType.caption,
                color = Palette.textMuted,
            )
        }
        Text(
            "${formatSom(log.earned)} so'm",
            style = AppType.caption,
            color = Palette.textOnColor,
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.full))
                .background(Palette.success600)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
            maxLines = 1,
        )
    }
}

@Composable
private fun AttendanceSection(profile: Profile) {
    // Each day counts toward exactly one of present or absent, so the two always sum to the
    // attendance size; an empty list gives 0 and 0.
    val present = profile.attendance.count(AttendanceDay::isPresent)
    val absent = profile.attendance.count { !it.isPresent }
    // Null means no shot viewer is shown; remember keeps the chosen shot across recompositions.
    var shot by remember { mutableStateOf<AttendanceShot?>(null) }
    LazyColumn(
        contentPadding = SectionPadding,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        attendanceSectionContent(
            profile = profile,
            present = present,
            absent = absent,
            onOpenShot = { shot = it },
        )
    }
    // The viewer's dismiss callback resets the state to null, which removes the viewer on the next
    // recomposition.
    shot?.let { current -> AttendanceShotViewer(current) { shot = null } }
}
