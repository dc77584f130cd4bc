package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.Info
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
private fun WorkTypeChip(workType: String) {
    // Clip comes before background so the sunken fill follows the fully rounded pill shape.
    // Padding comes after, so the inset sits inside the fill.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Lucide.Info,
            contentDescription = null,
            tint = Palette.textMuted,
            modifier = Modifier.size(Sizing.iconXs),
        )
        Spacer(Modifier.width(Spacing.s1))
        // One line with an ellipsis keeps the chip a single-line pill for long work types.
        Text(
            text = workType,
            style = AppType.caption,
            color = Palette.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun PersonRow(
    icon: ImageVector,
    label: String,
    name: String,
    nameColor: androidx.compose.ui.graphics.Color,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative (null description) because the label text beside it carries the
        // meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = Palette.textMuted,
            modifier = Modifier.size(Sizing.iconSm),
        )
        Spacer(Modifier.width(Spacing.s3))
        // The weight gives this column only the width left after the icon and spacer, so long
        // names wrap or ellipsize instead of overflowing the row.
        Column(Modifier.weight(1f)) {
            Text(label, style = AppType.caption, color = Palette.textMuted)
            Spacer(Modifier.height(Spacing.s1))
            // The name is capped at two lines, then ellipsized.
            Text(name, style = AppType.bodySmall, color = nameColor, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
