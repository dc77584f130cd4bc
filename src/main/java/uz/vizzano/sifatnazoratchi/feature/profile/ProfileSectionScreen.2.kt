package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import java.time.YearMonth
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Top bar of a profile section: a back button, the section title and an
// optional month picker, laid out in a single row.
@Composable
private fun SectionTopBar(
    title: String,
    month: YearMonth?,
    onMonthSelect: (YearMonth) -> Unit,
    onBack: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Clip comes before clickable so the press ripple stays inside the round shape. The box is
        // sized as a touch control rather than to the icon, so the tappable area does not depend
        // on the icon size.
        Box(
            Modifier
                .size(Sizing.controlMdTouch)
                .clip(RoundedCornerShape(Radius.full))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                tint = Palette.textPrimary,
                modifier = Modifier.size(Sizing.iconLg),
            )
        }
        Spacer(Modifier.width(Spacing.s2))
        // Weight takes all leftover width, which pushes the month picker to the right edge. A long
        // title is cut to one ellipsized line instead of squeezing the picker.
        Text(
            title, style = AppType.h3Mobile, color = Palette.textStrong, modifier = Modifier.weight(1f),
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // A null month hides both the picker and its spacer, so the title ends without a trailing
        // gap.
        if (month != null) {
            Spacer(Modifier.width(Spacing.s2))
            AppBarMonthPicker(month, onMonthSelect)
        }
    }
}
