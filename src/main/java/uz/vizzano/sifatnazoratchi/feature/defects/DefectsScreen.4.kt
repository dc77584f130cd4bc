package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Wrench
import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * A single defect card: the image, the order and stage, the work type, the
 * description, and the people and penalties linked to the defect.
 */
@Composable
private fun DefectCard(
    defect: Defect,
    onClick: () -> Unit,
    onFixClick: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.xxl)
    // Clipping comes before background and clickable so the fill and the press ripple follow the
    // rounded corners. The border reuses the same shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .clickable(onClick = onClick),
    ) {
        DefectImage(defect, onFixClick)
        Column(modifier = Modifier.padding(Spacing.s4)) {
            // Blank order names are dropped so the title never starts with a dangling " - ". For
            // example, ("A", "B") gives "A - B", ("", "B") gives "B", and with both absent the
            // title is empty.
            Text(
                text = listOfNotNull(
                    defect.orderName.ifBlank { null },
                    defect.stageName,
                ).joinToString(" - "),
                style = AppType.h3Mobile,
                color = Palette.textStrong,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Each spacer sits inside its let, so an absent field leaves no gap.
            defect.productType?.let {
                Spacer(Modifier.height(Spacing.s2))
                WorkTypeChip(it)
            }
            defect.description?.let {
                Spacer(Modifier.height(Spacing.s2))
                Text(
                    text = it,
                    style = AppType.bodySmall,
                    color = Palette.textMuted,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(Spacing.s3))
            // Dividers sit only between rows that are shown. The employee block ends with one and
            // the fixer block starts with one, around the OTK row that is always present.
            defect.employee?.let {
                PersonRow(Lucide.User, "Brak qilgan xodim", it.name, Palette.textStrong)
                Spacer(Modifier.height(Spacing.s1))
                RowDivider()
                Spacer(Modifier.height(Spacing.s1))
            }
            PersonRow(Lucide.Eye, "OTK xodimi", defect.otkEmployee, Palette.textPrimary)
            defect.fixedByEmployee?.let {
                Spacer(Modifier.height(Spacing.s1))
                RowDivider()
                Spacer(Modifier.height(Spacing.s1))
                PersonRow(Lucide.Wrench, "To'g'irlagan xodim", it, Palette.success700)
            }
            Spacer(Modifier.height(Spacing.s3))
            DateTimeRow(defect.date, defect.time)
            // An empty penalty list adds neither block nor spacing.
            if (defect.penalties.isNotEmpty()) {
                Spacer(Modifier.height(Spacing.s3))
                PenaltyBlock(defect.penalties)
            }
        }
    }
}
