/*
 * Renders a payments report section in one of three states, chosen from the caller's parameters: a
 * centered spinner while loading, an icon with the error text, or the report itself. The report is
 * a lazy list of exactly two keyed items: a summary card with the total and count, then either an
 * empty-state card or a card listing every payment. Each payment row shows a 1-based number badge,
 * the formatted date and an amount pill, all muted and struck through when the payment is
 * reversed. No state is kept here; everything is redrawn from the arguments.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Lucide

import uz.vizzano.sifatnazoratchi.core.format.formatDate
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckPayment
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckReport
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
fun SecondCheckSection(
    report: SecondCheckReport?,
    isLoading: Boolean,
    error: String?,
) {
    // Branch order sets priority: loading wins over an error, and an error wins over a report. If
    // nothing is loading, there is no error and the report is null, no branch matches and the
    // section draws nothing.
    when {
        isLoading -> Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(Sizing.iconLg),
                color = Palette.primary600,
                strokeWidth = 2.dp,
            )
        }
        error != null -> Box(
            Modifier
                .fillMaxSize()
                .padding(Spacing.s6),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    imageVector = Lucide.CircleAlert,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconXl),
                    tint = Palette.textMuted,
                )
                Spacer(Modifier.height(Spacing.s3))
                Text(error, color = Palette.textMuted, style = AppType.body)
            }
        }
        // The null check in this branch smart-casts report, so the content composable can take a
        // non-null report.
        report != null -> SecondCheckContent(report = report)
    }
}

@Composable
private fun SecondCheckContent(report: SecondCheckReport) {
    LazyColumn(
        contentPadding = PaddingValues(
            start = Spacing.s5,
            top = Spacing.s2,
            end = Spacing.s5,
            bottom = MainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // Fixed keys give the two items stable identity in the lazy list. The whole payments list
        // sits inside a single item, so all its rows are composed together rather than lazily one
        // by one.
        item("summary") {
            SummaryCard(report = report)
        }
        item("payments") {
            // An empty payments list shows a message card instead of a list card that would
            // contain only its header.
            if (report.payments.isEmpty()) {
                EmptySectionCard("Bu oyda 2-chi tekshiruv to'lovlari yo'q")
            } else {
                PaymentsCard(payments = report.payments)
            }
        }
    }
}

@Composable
private fun SummaryCard(report: SecondCheckReport) {
    AppCard {
        Text("Jami summa", color = Palette.textMuted, style = AppType.caption)
        Spacer(Modifier.height(Spacing.s1))
        // Bottom alignment sets the smaller unit label at the foot of the large total, and its
        // bottom padding lifts it slightly so the two sit on a similar line.
        Row(verticalAlignment = Alignment.Bottom) {
            // The total and the count below come straight from the report and are not recomputed
            // from the payment rows.
            Text(
                formatSomDecimal(report.total),
                color = Palette.success600,
                style = AppType.kpiMobile,
            )
            Spacer(Modifier.width(Spacing.s2))
            Text(
                "so'm",
                color = Palette.textMuted,
                style = AppType.body,
                modifier = Modifier.padding(bottom = Spacing.s1),
            )
        }
        Spacer(Modifier.height(Spacing.s3))
        HorizontalDivider(color = Palette.borderSubtle)
        Spacer(Modifier.height(Spacing.s3))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "To'lovlar soni",
                style = AppType.body,
                color = Palette.textMuted,
                modifier = Modifier.weight(1f),
            )
            Text(
                "${report.count} ta",
                style = AppType.label,
                color = Palette.textStrong,
            )
        }
    }
}

@Composable
private fun PaymentsCard(payments: List<SecondCheckPayment>) {
    // The list card passes a smaller content padding than the summary card, which uses AppCard's
    // default.
    AppCard(contentPadding = Spacing.s4) {
        Text("To'lovlar ro'yxati", style = AppType.label, color = Palette.textStrong)
        Spacer(Modifier.height(Spacing.s3))
        // A divider is drawn only before rows after the first, so it falls between rows and never
        // at the edges; three payments give two dividers.
        payments.forEachIndexed { index, payment ->
            if (index > 0) HorizontalDivider(color = Palette.borderSubtle)
            // The index is shifted by one, so the badges read 1, 2, 3 rather than starting at 0.
            PaymentRow(index = index + 1, payment = payment)
        }
    }
}

/**
 * A fixed square badge size keeps the number column the same width whether the index has one digit
 * or two.
 */
private val NumberBadgeSize = 28.dp

@Composable
private fun PaymentRow(index: Int, payment: SecondCheckPayment) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(NumberBadgeSize)
                .clip(RoundedCornerShape(Radius.sm))
                .background(Palette.surfaceSunken),
            contentAlignment = Alignment.Center,
        ) {
            Text(index.toString(), style = AppType.caption, color = Palette.textSecondary)
        }
        Spacer(Modifier.width(Spacing.s3))
        // The weighted column takes all leftover width, which pushes the amount pill to the right
        // edge of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(formatDate(payment.date), style = AppType.label, color = Palette.textStrong)
            if (payment.isReversed) {
                Text("Bekor qilingan", style = AppType.caption, color = Palette.textMuted)
            }
        }
        // The amount always carries a plus sign, even when reversed; a reversed payment is shown
        // struck through, in muted colors and on a sunken background instead. maxLines keeps the
        // pill on one line. Clip comes before background so the fill follows the pill shape, and
        // padding comes last so the fill reaches past the text.
        Text(
            text = "+" + formatSomDecimal(payment.amount) + " so'm",
            style = AppType.caption,
            color = if (payment.isReversed) Palette.textMuted else Palette.success600,
            textDecoration = if (payment.isReversed) TextDecoration.LineThrough else null,
            maxLines = 1,
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.pill))
                .background(
                    if (payment.isReversed) Palette.surfaceSunken else Palette.success50,
                )
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
        )
    }
}
