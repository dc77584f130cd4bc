package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * The card's vertical gradient runs from this top colour down to the bottom one.
 */
private val PodiumBackgroundTop = Color(0xFF2E1B69)
private val PodiumBackgroundBottom = Color(0xFF1E1246)

// Podium for the top three ratings: second place on the left, first in the middle, third on the right.
@Composable
private fun PodiumCard(entries: List<RatingEntry>, currentEmployeeId: Int?, onProfileOpen: (RatingEntry) -> Unit) {
    // Entries must already be in rank order, since index 0 is treated as first place. getOrNull
    // keeps lists shorter than three from throwing, so an empty list yields three null slots.
    val first = entries.getOrNull(0)
    val second = entries.getOrNull(1)
    val third = entries.getOrNull(2)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Brush.verticalGradient(listOf(PodiumBackgroundTop, PodiumBackgroundBottom)))
            .padding(top = Spacing.s5, bottom = Spacing.s0),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "TOP 3",
            color = Palette.warning200,
            style = AppType.overline,
        )
        Spacer(Modifier.height(Spacing.s5))
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.s3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            verticalAlignment = Alignment.Top,
        ) {
            // Rank numbers are passed explicitly because the visual order is 2, 1, 3. Equal
            // weights give each slot a third of the row width left after spacing.
            PodiumSlot(second, 2, currentEmployeeId, onProfileOpen, Modifier.weight(1f))
            PodiumSlot(first, 1, currentEmployeeId, onProfileOpen, Modifier.weight(1f))
            PodiumSlot(third, 3, currentEmployeeId, onProfileOpen, Modifier.weight(1f))
        }
    }
}
