package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.domain.defect.DefectPenalty
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Width of the coloured stripe along the left edge of the penalty block.
private val PenaltyAccentWidth = 4.dp

@Composable
private fun DateTimeRow(date: String, time: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Lucide.Calendar,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXs),
            tint = Palette.textMuted,
        )
        Spacer(Modifier.width(Spacing.s2))
        Text(text = date, style = AppType.caption, color = Palette.textMuted)
        // The wider s3 gap separates the date pair from the time pair, which use s2 internally.
        Spacer(Modifier.width(Spacing.s3))
        Icon(
            Lucide.Clock,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXs),
            tint = Palette.textMuted,
        )
        Spacer(Modifier.width(Spacing.s2))
        Text(text = time, style = AppType.caption, color = Palette.textMuted)
    }
}

@Composable
private fun PenaltyBlock(penalties: List<DefectPenalty>) {
    val shape = RoundedCornerShape(Radius.md)
    // IntrinsicSize.Min gives the row a definite height equal to its tallest child, so the
    // stripe's fillMaxHeight matches the content column instead of stretching to the incoming
    // constraint.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .clip(shape)
                .background(Palette.error50)
                .border(Sizing.borderWidth, Palette.error200, shape),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier =
                Modifier
                    .width(PenaltyAccentWidth)
                    .fillMaxHeight()
                    .background(Palette.error600),
        )
        Column(
            modifier = Modifier.padding(Spacing.s3),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icons carry no content description because the text beside them conveys the
                // meaning.
                Icon(
                    Lucide.CircleX,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconSm),
                    tint = Palette.error600,
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(text = "JARIMA", style = AppType.overline, color = Palette.error700)
            }
            // Each row gets its spacer in front, so the header sits flush when the list is empty
            // and rows are evenly gapped otherwise.
            penalties.forEach { penalty ->
                Spacer(Modifier.height(Spacing.s2))
                PenaltyRow(penalty)
            }
        }
    }
}
