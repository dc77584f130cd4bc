package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.domain.rating.RatingWork
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val RowAvatarSize = 40.dp

@Composable
private fun RowAvatar(entry: RatingEntry, onClick: () -> Unit) {
    // Clipping comes before the background and click handling, so the fill and the press ripple
    // both stay inside the circle.
    Box(
        Modifier.size(RowAvatarSize).clip(RoundedCornerShape(Radius.full)).background(Palette.surfaceSunken).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        val url = entry.avatarUrl
        // A null avatar URL shows a tinted user icon with no content description. A photo is
        // cropped so that it fills the circle.
        if (url != null) AppAsyncImage(url, entry.name, Modifier.fillMaxSize(), ContentScale.Crop) else Icon(
            Lucide.User,
            null,
            Modifier.size(Sizing.iconMd),
            tint = Palette.textDisabled,
        )
    }
}

// Ishlar jadvali ustunlari: ISH NOMI | SONI | SEK | SUMMA
private val QuantityColumnWidth = 56.dp
private val SecondColumnWidth = 40.dp
private val AmountColumnWidth = 76.dp

@Composable
private fun WorksTable(works: List<RatingWork>, group: String?) {
    // The card is clipped to the same shape as its border, so the header's background can't show
    // past the rounded corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(Palette.surfaceCard)
            .border(BorderStroke(Sizing.borderWidth, Palette.borderSubtle), RoundedCornerShape(Radius.lg)),
    ) {
        WorksTableHeader()
        // A divider goes before each row, so nothing trails the last one. An empty list shows only
        // the header.
        works.forEach {
            HorizontalDivider(color = Palette.borderSubtle)
            WorksTableRow(it)
        }
        group?.takeIf { it.isNotBlank() }?.let {
            HorizontalDivider(color = Palette.borderSubtle)
            Text(
                it,
                Modifier.padding(horizontal = Spacing.s3, vertical = Spacing.s2),
                style = AppType.caption, color = Palette.textMuted,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun WorksTableHeader() {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name column takes whatever width is left after the fixed columns, 56 + 40 + 76 =
        // 172dp, and the horizontal padding.
        Text("ISH NOMI", Modifier.weight(1f), style = AppType.overline, color = Palette.textMuted)
        Text("SONI", Modifier.width(QuantityColumnWidth), style = AppType.overline, color = Palette.textMuted,
            textAlign = TextAlign.Center)
        Text("SEK", Modifier.width(SecondColumnWidth), style = AppType.overline, color = Palette.textMuted,
            textAlign = TextAlign.End)
        Text("SUMMA", Modifier.width(AmountColumnWidth), style = AppType.overline, color = Palette.textMuted,
            textAlign = TextAlign.End)
    }
}
