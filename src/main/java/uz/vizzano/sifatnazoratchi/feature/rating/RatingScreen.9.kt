package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.domain.rating.RatingWork
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * The three fixed widths keep the numeric columns lined up from row to row, while the name cell
 * takes whatever width is left.
 */
private val QuantityColumnWidth = 56.dp
private val SecondColumnWidth = 40.dp
private val AmountColumnWidth = 76.dp
private val PodiumSkeletonHeight = 260.dp
private val RowSkeletonHeight = 76.dp

@Composable
private fun WorksTableRow(work: RatingWork) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s3, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank code counts as absent, so no empty coloured span or stray leading space is
        // drawn.
        val code = work.code?.takeIf { it.isNotBlank() }
        val operation = work.operation
        // With weight(1f) and no maxLines, a long name wraps inside its own cell instead of
        // pushing the fixed columns aside.
        Text(
            text = buildAnnotatedString {
                // The space after the code is added only when a code exists, so rows without one
                // start flush with the operation name.
                code?.let { withStyle(SpanStyle(color = Palette.primary600)) { append(it) }
                    append(" ") }
                // A blank operation falls back to a placeholder label so the cell is never empty.
                append(operation.ifBlank { "Nomsiz operatsiya" })
            },
            modifier = Modifier.weight(1f),
            color = Palette.textPrimary,
            style = AppType.bodySmall,
        )
        Box(
            modifier = Modifier.width(QuantityColumnWidth),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = formatQuantity(work.quantity),
                modifier = Modifier
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(Palette.primary50)
                    .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
                color = Palette.primary700,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = AppType.caption,
            )
        }
        Text(
            text = formatSomDecimal(work.second),
            modifier = Modifier.width(SecondColumnWidth),
            color = Palette.textSecondary,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = AppType.caption,
        )
        Column(
            modifier = Modifier.width(AmountColumnWidth),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = formatSom(work.earned),
                color = Palette.textStrong,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = AppType.numeric,
            )
            // The unit sits under the amount in the same end-aligned column, so the amounts stay
            // right-aligned.
            Text(
                text = "so'm",
                color = Palette.textMuted,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = AppType.caption,
            )
        }
    }
}

@Composable
private fun RatingSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Spacing.s5),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2),
        horizontalAlignment = Alignment.Start,
    ) {
        // One tall block stands for the podium area, followed by five row-height placeholders.
        ShimmerBox(Modifier.fillMaxWidth(), PodiumSkeletonHeight, Radius.xxl)
        repeat(5) { ShimmerBox(Modifier.fillMaxWidth(), RowSkeletonHeight, Radius.xxl) }
    }
}
