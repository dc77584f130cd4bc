package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Search
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.domain.defect.DefectPenalty
import uz.vizzano.sifatnazoratchi.domain.defect.PenaltyKind
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Penalty sub-row — an inset line on the card surface showing the amount,
 * the employee's name as meta (dimmed), and the kind chip. The amount is
 * error-colored for a deduction (negative), success for a payment (positive).
 */
@Composable
private fun PenaltyRow(penalty: DefectPenalty) {
    val inset = RoundedCornerShape(Radius.sm)
    // Clip comes before background so the fill follows the rounded corners; padding comes after so
    // it insets the content, not the fill.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .clip(inset)
                .background(Palette.surfaceCard)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only a strictly negative amount is error-coloured; zero falls into the success colour,
        // e.g. -15000 is red, 0 and 15000 are green.
        Text(
            formatSomDecimal(penalty.amount) + " so'm",
            style = AppType.bodySmall,
            color = if (penalty.amount < 0) Palette.errorTextOnWhite else Palette.success700,
        )
        Spacer(Modifier.width(Spacing.s2))
        // The weight takes whatever width is left, so the amount and the chip keep their full size
        // and a long name is cut to one ellipsized line.
        Text(
            penalty.employeeName,
            modifier = Modifier.weight(1f),
            style = AppType.caption,
            color = Palette.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(Spacing.s2))
        PenaltyKindChip(penalty.kind)
    }
}

/** Pill with the [PenaltyKind] label — warning (yellow) family. */
@Composable
private fun PenaltyKindChip(kind: PenaltyKind) {
    // Both kinds get the same warning pair, so only the amount colour tells a deduction from a
    // payment. With no else branch, a new PenaltyKind will not compile until it is given a pair.
    val (bg, fg) =
        when (kind) {
            PenaltyKind.Penalty -> Palette.warning100 to Palette.warning700
            PenaltyKind.Paid -> Palette.warning100 to Palette.warning700
        }
    Text(
        kind.label,
        modifier =
            Modifier.clip(RoundedCornerShape(Radius.xs)).background(bg)
                .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        style = AppType.caption,
        color = fg,
    )
}

/** Full-width hairline separator. */
@Composable
private fun RowDivider() {
    Box(Modifier.fillMaxWidth().height(Sizing.borderWidth).background(Palette.borderSubtle))
}

/** Centered empty/“not found” placeholder — large muted icon above a muted line. */
@Composable
private fun EmptyState(filter: DefectFilter, isSearch: Boolean) {
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Search wins over the filter: a query with no hits shows the search message whatever the
        // tab. Any filter other than Unfixed gets the fixed message.
        val (icon, text) =
            when {
                isSearch -> Lucide.Search to "Qidiruv bo'yicha hech narsa topilmadi"
                filter == DefectFilter.Unfixed -> Lucide.CircleCheck to "To'g'irlanmagan brak yo'q"
                else -> Lucide.CircleX to "To'g'irlangan brak yo'q"
            }
        // The icon has no content description because the text below carries the meaning.
        Icon(icon, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
        Text(text, style = AppType.body, color = Palette.textMuted)
    }
}
