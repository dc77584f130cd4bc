package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** Kolonkalar maydonining balandligi — birinchi joy kolonkasiniki. */
private val TallestColumnHeight = FirstColumnHeight

/** `rgba(0,0,0,0.4)` — kolonka ustidagi joy raqamining rangi. */
private val PodiumPlaceNumber = Color(0x66000000)

/** Avatar + ism + daromad bloki uchun ajratilgan balandlik. */
private val PodiumHeadHeight = 150.dp

/**
 * Built once at file level rather than copied on every recomposition.
 */
private val PodiumNameStyle = AppType.caption.copy(fontWeight = FontWeight.SemiBold)

/**
 * Pyedestalning bitta o'rni: avatar + ism + daromad tepada, ketma-ket raqamlangan
 * rangli kolonka tagda.
 */
@Composable
private fun PodiumSlot(
    entry: RatingEntry?,
    place: Int,
    currentEmployeeId: Int?,
    onProfileOpen: (RatingEntry) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (entry == null) {
        // Joy'ning o'z ulushini shu yerda egallab, boshqalarini siljitmasin.
        Spacer(modifier)
        return
    }
    // Avatar size, accent colour and column height all come from the place, so the same entry
    // looks different in another place.
    val style = podiumStyle(place)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Avatar + ism + daromad balandligi turli bo'lsa-da, kolonkalar bir chiziqda
        // tursin: ularni qat'iy balandlikdagi blokning pastki chetiga tirab
        // qo'yamiz — shunday qilib hammasi kolonka tepasiga "o'tiradi".
        Column(
            modifier = Modifier.height(PodiumHeadHeight),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The null check keeps a missing current id from highlighting any slot, so with no
            // signed-in employee every avatar is drawn plainly.
            val currentEmployee = currentEmployeeId != null && entry.employeeId == currentEmployeeId
            PodiumAvatar(
                entry = entry,
                size = style.avatarSize,
                accent = style.accent,
                isCurrent = currentEmployee,
                onClick = { onProfileOpen(entry) },
            )
            Spacer(Modifier.height(Spacing.S2))
            // Names stop at two lines and the amount at one, so the text keeps a bounded height
            // inside the fixed PodiumHeadHeight block and every slot's column starts on the same
            // line.
            Text(
                text = shortName(entry.name),
                color = Palette.textOnColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = PodiumNameStyle,
            )
            Text(
                text = formatSom(entry.totalEarned),
                color = style.accent,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = AppType.caption,
            )
        }
        Spacer(Modifier.height(Spacing.S2))
        // Kolonka maydoni birinchi joy kolonkasi balandligida; shu joyning
        // kolonkasi uning pastki-markaziga tiraladi.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(TallestColumnHeight),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Modifier.height is capped by the outer area's constraints, so a style height above
            // TallestColumnHeight shows at the area's height; first place must stay the tallest
            // column for the steps to differ.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(style.columnHeight)
                    .clip(RoundedCornerShape(topStart = Radius.sm, topEnd = Radius.sm, bottomEnd = 0.dp, bottomStart = 0.dp))
                    .background(style.accent),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The number sits at the column's top edge in translucent black, so it darkens
                // whatever accent the place uses.
                Text(
                    text = place.toString(),
                    color = PodiumPlaceNumber,
                    style = AppType.h2Mobile,
                    modifier = Modifier.padding(top = Spacing.S2),
                )
            }
        }
    }
}
