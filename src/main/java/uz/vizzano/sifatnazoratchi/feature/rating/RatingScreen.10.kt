package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Centered message with an action button, filling the available space.
@Composable
private fun RatingMessage(text: String, actionLabel: String, onAction: () -> Unit) {
    // spacedBy with CenterVertically keeps the text and button together with an S4 gap and centers
    // them as a group, rather than spreading them across the height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.S6),
        verticalArrangement = Arrangement.spacedBy(Spacing.S4, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // TextAlign.Center centers each wrapped line; horizontalAlignment only centers the text
        // block itself.
        Text(
            text,
            color = Palette.textMuted,
            style = AppType.body,
            textAlign = TextAlign.Center,
        )
        SecondaryButton(actionLabel, onAction)
    }
}

private fun String.shortName(): String = formatPersonName(this)
