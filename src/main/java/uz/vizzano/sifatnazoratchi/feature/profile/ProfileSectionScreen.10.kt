package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import kotlin.text.split
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val SectionPadding = PaddingValues(Spacing.s3)

@Composable
private fun AdvanceSection(profile: Profile) {
    // An empty list sums to zero.
    val total = profile.advances.sumOf { it.amount }
    LazyColumn(
        contentPadding = SectionPadding,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        item(key = "total") {
            AppCard {
                Text("Olingan avans", style = AppType.caption, color = Palette.textMuted)
                Spacer(Modifier.height(Spacing.s1))
                // Bottom alignment lines the small unit label up with the bottom of the larger
                // amount.
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        formatSom(total),
                        style = AppType.kpiMobile,
                        color = Palette.warning600,
                    )
                    Spacer(Modifier.width(Spacing.s2))
                    Text(
                        "so'm",
                        style = AppType.body,
                        color = Palette.textMuted,
                        modifier = Modifier.padding(bottom = Spacing.s1),
                    )
                }
            }
        }
        // Lazy list keys must be unique, so advance ids must not repeat or equal "total" or
        // "empty".
        items(profile.advances, key = { it.id }) { advance -> AdvanceRow(advance) }
        // The total card stays first even with no advances, showing a sum of zero above this
        // message.
        if (profile.advances.isEmpty()) {
            item(key = "empty") { EmptySectionCard("Avanslar ro'yxati bo'sh.") }
        }
    }
}

@Composable
fun EmptySectionCard(message: String) {
    AppCard(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            message,
            style = AppType.body,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
        )
    }
}

private fun String.toDisplayDate(): String {
    // "yyyy-MM-dd" → "dd.MM.yyyy"
    val p = split('-')
    // Only a string with exactly two hyphens is reordered, so "a-b-c" becomes "c.b.a"; anything
    // else is returned unchanged, and the parts are not checked to be numbers.
    return if (p.size == 3) "${p[2]}.${p[1]}.${p[0]}" else this
}
