package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Centred pill-shaped day label between message groups.
@Composable
private fun DayDivider(label: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.s3), contentAlignment = Alignment.Center) {
        // Modifier order matters here: clip comes before background so the fill takes the rounded
        // shape, and padding comes after so it sits inside the pill rather than around it.
        Text(
            text = label,
            style = AppType.caption,
            color = Palette.textMuted,
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.full))
                .background(Palette.surfaceSunken)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
        )
    }
}

// Centred system notice; nothing is shown for a null or blank text.
@Composable
private fun SystemMessage(text: String?) {
    // Returning early emits nothing, and the null check smart-casts text to String for the Text
    // call below.
    if (text.isNullOrBlank()) return
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.s2), contentAlignment = Alignment.Center) {
        // Same clip, background, padding order as DayDivider, with a smaller corner radius.
        Text(
            text = text,
            style = AppType.caption,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.sm))
                .background(Palette.surfaceSunken)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
        )
    }
}
