/*
 * Renders a read-only detail screen for one Defect in Compose. The top bar holds a back control
 * and a fixed/unfixed badge. Below it, a scrolling body shows the image, the title, the optional
 * stage and description, an info card and an optional penalty card. A bottom action appears only
 * when the defect allows fix confirmation. The public composable gets the Defect and three
 * callbacks and hands each callback to the part that triggers it, so navigation, zoom and
 * confirmation stay with the caller. The private composables only read Defect fields and keep no
 * state; the one piece of state is the scroll position remembered in the public composable.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.Expand
import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.Hash
import com.composables.icons.lucide.Image
import com.composables.icons.lucide.Layers
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.MessageSquare
import com.composables.icons.lucide.Shirt
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Wrench

import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.domain.defect.DefectPenalty
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Brak tafsilot — mobil ko'rinish: app bar (ortga + holat munchog'i),
 * yaxlit rasm, sarlavha (buyurtma nomi + bosqich), izoh bloki, ma'lumot kartasi,
 * qizil jarima karta.
 *
 * Agar [Defect.canConfirmFix] bo'lsa, pastda "Tuzatilganini tasdiqlash" tugmasi ko'rsatiladi.
 */
@Composable
fun DefectDetailScreen(
    defect: Defect,
    onBack: () -> Unit,
    onImageClick: () -> Unit,
    onFixClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer column stacks three parts: the fixed app bar, the weighted scroll area, and the
    // optional bottom button box.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Palette.surfaceApp),
    ) {
        DetailAppBar(defect = defect, onBack = onBack)

        // weight(1f) makes this column measured after its unweighted siblings and given only the
        // leftover height. That keeps the bottom button box visible while only the content between
        // the bar and the button scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Spacing.s4),
        ) {
            DetailImage(defect = defect, onClick = onImageClick)

            Spacer(Modifier.height(Spacing.s4))

            // Sarlavha — buyurtma nomi + bosqich
            Text(
                text = defect.orderName.takeIf { it.isNotBlank() } ?: "Buyurtma nomsiz",
                style = AppType.h2Mobile,
                color = Palette.textStrong,
            )
            // When stageName is null, both the subtitle and its spacer are skipped. The same value
            // is also shown as a row in InfoCard.
            defect.stageName?.let { stage ->
                Spacer(Modifier.height(Spacing.s2))
                Text(
                    text = stage,
                    style = AppType.body,
                    color = Palette.textMuted,
                )
            }

            // This gap sits below the title block whether or not a stage line was drawn.
            Spacer(Modifier.height(Spacing.s4))

            // Izoh bloki
            defect.description?.let { desc ->
                DescriptionBlock(description = desc)
                // This spacer sits inside the let, so a null description leaves no extra gap
                // before the info card.
                Spacer(Modifier.height(Spacing.s4))
            }

            // InfoCard is always drawn, because its OTK, date and id rows have fallbacks and never
            // disappear.
            InfoCard(defect = defect)

            // Jarima kartasi — faqat jarimalar bo'lsa
            if (defect.penalties.isNotEmpty()) {
                // The gap is added only with the card, so an empty penalty list leaves no trailing
                // space.
                Spacer(Modifier.height(Spacing.s4))
                PenaltyCard(penalties = defect.penalties)
            }

            // This bottom gap keeps the last card from touching the end of the scroll area or the
            // button box.
            Spacer(Modifier.height(Spacing.s6))
        }

        // Sticky CTA — faqat tuzatish ruxsati bo'lsa
        if (defect.canConfirmFix) {
            // The card-coloured background separates the pinned button from the page background
            // scrolling above it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Palette.surfaceCard)
                    .padding(Spacing.s4),
            ) {
                // Tapping only reports through onFixClick. The screen itself changes nothing, and
                // the button disappears only when the caller passes a Defect whose canConfirmFix
                // is false.
                PrimaryButton(
                    text = "Tuzatilganini tasdiqlash",
                    onClick = onFixClick,
                )
            }
        }
    }
}

/**
 * Top bar: statusBarsPadding moves the row below the system status bar, the back target is a round
 * touch-sized box, and the weighted spacer pushes the status badge to the far right.
 */
@Composable
private fun DetailAppBar(
    defect: Defect,
    onBack: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip comes before clickable, so the press ripple is bounded by the round shape, not a
        // square.
        Box(
            modifier = Modifier
                .size(Sizing.controlMdTouch)
                .clip(RoundedCornerShape(Radius.full))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                modifier = Modifier.size(Sizing.iconLg),
                tint = Palette.textStrong,
            )
        }
        Spacer(Modifier.weight(1f))
        // The badge reflects only isFixed. It does not depend on canConfirmFix or on
        // fixedByEmployee.
        StatusBadge(isFixed = defect.isFixed)
    }
}

/**
 * One boolean chooses colour, label and icon together. True gives success600, "To'g'irlangan" and
 * CircleCheck; false gives error600, "To'g'irlanmagan" and CircleX.
 */
@Composable
private fun StatusBadge(isFixed: Boolean) {
    val bg = if (isFixed) Palette.success600 else Palette.error600
    val label = if (isFixed) "To'g'irlangan" else "To'g'irlanmagan"
    val icon = if (isFixed) Lucide.CircleCheck else Lucide.CircleX
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(bg)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, because the label text beside it carries the
        // meaning.
        Icon(icon, null, modifier = Modifier.size(Sizing.iconXs), tint = Palette.textOnColor)
        Spacer(Modifier.width(Spacing.s2))
        Text(
            text = label,
            style = AppType.caption,
            color = Palette.textOnColor,
        )
    }
}

/**
 * The image block is a square box. It is clickable only when imageUrl is non-null, so onImageClick
 * never fires without an image; otherwise it shows a centred placeholder icon.
 */
@Composable
private fun DetailImage(
    defect: Defect,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.xxl)
    // clip precedes background and border, so the sunken fill, the border and the loaded image all
    // get the same rounded corners. then() adds clickable only in the image case.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(DetailImageAspect)
            .clip(shape)
            .background(Palette.surfaceSunken)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .then(
                if (defect.imageUrl != null) {
                    Modifier.clickable(onClick = onClick)
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        if (defect.imageUrl != null) {
            // Crop fills the square completely, cutting away the edges of photos that are not
            // square.
            AppAsyncImage(
                model = defect.imageUrl,
                contentDescription = "Brak surati — kattalashtirish uchun bosing",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Zoom hint — o'ng pastki burchakda
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(Spacing.s3)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(ZoomBadgeScrim)
                    .padding(Spacing.s2),
                contentAlignment = Alignment.Center,
            ) {
                // The decorative expand icon sits on a translucent round scrim in the bottom-end
                // corner, so it stays visible over light photos.
                Icon(
                    imageVector = Lucide.Expand,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconSm),
                    tint = Palette.textOnColor,
                )
            }
        } else {
            // This placeholder is shown when there is no URL and takes no taps.
            Icon(
                imageVector = Lucide.Image,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(Sizing.iconXl),
                tint = Palette.textDisabled,
            )
        }
    }
}

/**
 * This block is called only for a non-null description. An empty or blank string still produces
 * the card, with its header and an empty body.
 */
@Composable
private fun DescriptionBlock(description: String) {
    val shape = RoundedCornerShape(Radius.xxl)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .padding(Spacing.s4),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Lucide.MessageSquare,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.textMuted,
            )
            Spacer(Modifier.width(Spacing.s2))
            Text(
                text = "IZOH",
                style = AppType.overline,
                color = Palette.textMuted,
            )
        }
        Spacer(Modifier.height(Spacing.s2))
        Text(
            text = description,
            style = AppType.body,
            color = Palette.textPrimary,
        )
    }
}

/**
 * Each optional row puts its divider before itself, except the employee row, which puts it after.
 * Because the OTK row always follows, dividers never double or trail. Example: with only
 * productType set, the order is OTK, divider, product type, divider, date, divider, id.
 */
@Composable
private fun InfoCard(defect: Defect) {
    val shape = RoundedCornerShape(Radius.xxl)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .padding(Spacing.s4),
    ) {
        // The employee name gets the strong colour, which makes it the most prominent value in the
        // card.
        defect.employee?.let { emp ->
            InfoRow(icon = Lucide.User, label = "Brak qilgan xodim", value = emp.name, valueColor = Palette.textStrong)
            InfoDivider()
        }
        // A blank otkEmployee falls back to "Noma'lum" rather than showing an empty value.
        InfoRow(
            icon = Lucide.Eye,
            label = "OTK xodimi",
            value = defect.otkEmployee.takeIf { it.isNotBlank() } ?: "Noma'lum",
        )
        // The fixer row is tinted success700 to match the fixed state.
        defect.fixedByEmployee?.let { fixer ->
            InfoDivider()
            InfoRow(icon = Lucide.Wrench, label = "To'g'irlagan xodim", value = fixer, valueColor = Palette.success700)
        }
        defect.productType?.let { pt ->
            InfoDivider()
            InfoRow(icon = Lucide.Shirt, label = "Mahsulot turi", value = pt)
        }
        defect.stageName?.let { st ->
            InfoDivider()
            InfoRow(icon = Lucide.Layers, label = "Bosqich", value = st)
        }
        InfoDivider()
        // Blank parts are dropped before joining. Date "D" with a blank time gives "D", both parts
        // set give "D, T", and both blank give an empty join that becomes "Noma'lum".
        InfoRow(
            icon = Lucide.Calendar,
            trailingIcon = Lucide.Clock,
            label = "Qayd etilgan sana",
            value = listOf(defect.date, defect.time)
                .filter { it.isNotBlank() }
                .joinToString(", ")
                .ifBlank { "Noma'lum" },
        )
        InfoDivider()
        // The id is turned to text with a string template, so any id type renders through its
        // toString.
        InfoRow(
            icon = Lucide.Hash,
            label = "Qayd raqami",
            value = "${defect.id}",
            valueColor = Palette.textMuted,
        )
    }
}

/**
 * The label/value column takes weight(1f), so the optional trailing icon is pushed to the right
 * edge. Long values wrap inside that column instead of overlapping the icon.
 */
@Composable
private fun InfoRow(
    icon: ImageVector,
    label: String,
    value: String,
    valueColor: Color = Palette.textPrimary,
    trailingIcon: ImageVector? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconSm),
            tint = Palette.textMuted,
        )
        Spacer(Modifier.width(Spacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label,
                style = AppType.caption,
                color = Palette.textMuted,
            )
            Spacer(Modifier.height(Spacing.s1))
            Text(
                text = value,
                style = AppType.bodySmall,
                color = valueColor,
            )
        }
        // Only the date row passes a trailingIcon, so the other rows end at their value column.
        if (trailingIcon != null) {
            Icon(
                imageVector = trailingIcon,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconXs),
                tint = Palette.textDisabled,
            )
        }
    }
}

/**
 * The divider is a full-width box one border-width tall, filled with the border colour.
 */
@Composable
private fun InfoDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(Sizing.borderWidth)
            .background(Palette.borderSubtle),
    )
}

/**
 * height(IntrinsicSize.Min) gives the row a definite height taken from its children's intrinsic
 * heights. This lets the accent strip's fillMaxHeight stretch to exactly the content column's
 * height. clip precedes background and border, so all three share the rounded shape.
 */
@Composable
private fun PenaltyCard(penalties: List<DefectPenalty>) {
    val shape = RoundedCornerShape(Radius.xxl)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(shape)
            .background(Palette.error50)
            .border(Sizing.borderWidth, Palette.error200, shape),
        verticalAlignment = Alignment.Top,
    ) {
        // Chap qizil chiziq
        Box(
            modifier = Modifier
                .width(PenaltyAccentWidth)
                .fillMaxHeight()
                .background(Palette.error600),
        )
        Column(
            modifier = Modifier.padding(Spacing.s4),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Lucide.CircleX,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconSm),
                    tint = Palette.error600,
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(
                    text = "JARIMA",
                    style = AppType.overline,
                    color = Palette.error700,
                )
            }
            // Each penalty row gets its own leading spacer, which also separates the header from
            // the first row. The list is drawn in the given order.
            for (penalty in penalties) {
                Spacer(Modifier.height(Spacing.s2))
                PenaltyDetailRow(penalty = penalty)
            }
        }
    }
}

/**
 * Bitta [DefectPenalty] tafsilot qatori: jarima miqdori + xodim + turi chip'i.
 */
@Composable
private fun PenaltyDetailRow(penalty: DefectPenalty) {
    val rowShape = RoundedCornerShape(Radius.sm)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(rowShape)
            .background(Palette.surfaceCard)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // A zero amount is not negative, so it takes the green colour.
            Text(
                text = "${formatSomDecimal(penalty.amount)} so'm",
                style = AppType.bodySmall,
                // Manfiy miqdor qizil, aks holda yashil.
                color = if (penalty.amount < 0) Palette.errorTextOnWhite else Palette.success700,
            )
            // The employee name is limited to one ellipsized line, so a long name cannot push the
            // kind chip aside.
            Text(
                text = penalty.employeeName,
                style = AppType.caption,
                color = Palette.textMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(Spacing.s2))
        // The chip shows penalty.kind.label. clip before background rounds the warning fill, and
        // the inner padding sits inside that fill.
        Text(
            text = penalty.kind.label,
            style = AppType.caption,
            color = Palette.warning700,
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.xs))
                .background(Palette.warning100)
                .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        )
    }
}

// ─── Detail tab specifika sizinglar ─────────────────────────────────────

/** Rasm bloki proporsiyasi (1:1). */
private const val DetailImageAspect = 1f

/** Jarima kartasi qizil chap urg'u chizig'i qalinligi. */
private val PenaltyAccentWidth = 4.dp

/** "Kattalashtirish" belgisi fonidagi yarim-shaffof qop rangi. */
private val ZoomBadgeScrim = Color(0x66000000)
