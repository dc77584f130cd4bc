package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.profile.WorkLog
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Clickable card with the group title, operation count, earned total and an
// expand chevron; lists each operation when expanded.
@Composable
private fun WorkGroupCard(
    title: String,
    works: List<WorkLog>,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    // The chevron turns from 0 to 180 degrees over 200 ms, so it points up while the card is
    // expanded.
    val chevronAngle by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(200),
        label = "workGroupChevron",
    )
    // An empty list gives a zero total.
    val total = works.sumOf { it.earned }
    // Clipping comes before clickable so the press ripple stays inside the rounded corners.
    AppCard(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xxl))
            .clickable(onClick = onClick),
        contentPadding = Spacing.s4,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes only the width left over, so the total and chevron keep
            // their full size and a long title is cut with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = AppType.label, color = Palette.textStrong, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    "${works.size} ta operatsiya",
                    style = AppType.caption,
                    color = Palette.textMuted,
                )
            }
            Text(
                "${formatSom(total)} so'm",
                style = AppType.numeric,
                color = Palette.success600,
                maxLines = 1,
            )
            // The description names the action a tap performs, not the current state.
            Icon(
                imageVector = Lucide.ChevronDown,
                contentDescription = if (expanded) "Yopish" else "Ochish",
                modifier = Modifier
                    .padding(start = Spacing.s1)
                    .size(Sizing.iconMd)
                    .rotate(chevronAngle),
                tint = Palette.textMuted,
            )
        }
        if (expanded) {
            Spacer(Modifier.height(Spacing.s3))
            // Spacers go only between rows, never before the first one, so an empty list adds
            // nothing below the top spacer.
            works.forEachIndexed { index, work ->
                if (index > 0) Spacer(Modifier.height(Spacing.s2))
                WorkOperationRow(work)
            }
        }
    }
}
