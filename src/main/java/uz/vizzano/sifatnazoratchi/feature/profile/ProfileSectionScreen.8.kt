package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.window.Dialog
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Full-screen turnstile photo; tapping anywhere or the close icon dismisses it.
@Composable
private fun AttendanceShotViewer(shot: AttendanceShot, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ShotViewerBackground)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDismiss,
                ),
        ) {
            // Drawn first so the header row below stacks on top of the photo. Fit keeps the whole
            // photo visible, letterboxed on the background.
            AppAsyncImage(
                shot.imageUrl,
                "Turniket surati",
                Modifier
                    .fillMaxSize()
                    .padding(Spacing.s4)
                    .align(Alignment.Center),
                ContentScale.Fit,
                true,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight pushes the close icon to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (shot.isCheckIn) "Kelish" else "Ketish",
                        color = Palette.textOnColor,
                        style = AppType.label,
                    )
                    Text(
                        text = shot.date.toDisplayDate() + "  " + shot.time,
                        color = ShotViewerSubtitle,
                        style = AppType.caption,
                    )
                }
                // This clickable is the innermost one and takes the tap, so onDismiss runs once
                // and not again from the backdrop.
                Icon(
                    imageVector = Lucide.X,
                    contentDescription = "Yopish",
                    modifier = Modifier
                        .size(Sizing.iconMd)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onDismiss,
                        ),
                    tint = Palette.textOnColor,
                )
            }
        }
    }
}

/**
 * A count and its label, both in the accent colour, on a rounded tile. The modifier lets the
 * caller set width or weight.
 */
@Composable
private fun AttendanceStat(
    value: Int,
    label: String,
    accent: Color,
    background: Color,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the fill takes the rounded shape; in the other order the
    // corners would stay square.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.xl))
            .background(background)
            .padding(vertical = Spacing.s4),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = value.toString(), color = accent, style = AppType.h2Mobile)
        Text(text = label, color = accent, style = AppType.caption)
    }
}
