package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.Image
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Send
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Defect photo area (4:3) with an optional fix-confirm button in the top start corner
 * and the name of the employee who fixed it in the top end corner.
 */
@Composable
private fun DefectImage(
    defect: Defect,
    onFixClick: () -> Unit,
) {
    // Height follows width at 4:3, so a 360dp-wide card gets a 270dp-tall photo area, whether or
    // not an image loads.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.3333334f)
                .background(Palette.surfaceSunken),
        contentAlignment = Alignment.TopStart,
    ) {
        // Copied to a local so the null check smart-casts; a property from another module cannot
        // be smart-cast directly.
        val url = defect.imageUrl
        if (url != null) {
            // Crop fills the 4:3 box with no letterboxing, so photos of another ratio lose their
            // edges.
            AppAsyncImage(url, "Brak surati", Modifier.fillMaxSize(), ContentScale.Crop)
        } else {
            Icon(
                imageVector = Lucide.Image,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(Sizing.iconXl),
                tint = Palette.textDisabled,
            )
        }

        if (defect.canConfirmFix) {
            // Modifier order matters: the outer padding insets the button from the corner, the
            // clip rounds both the fill and the click ripple, and the inner padding after
            // clickable makes the whole padded square tappable.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Spacing.s3)
                    .clip(RoundedCornerShape(Radius.md))
                    .background(Palette.primary600)
                    .clickable(onClick = onFixClick)
                    .padding(Spacing.s3),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Lucide.Send,
                    contentDescription = "Brak tuzatilganini tasdiqlash",
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textOnColor,
                )
            }
        }

        // Local copy for the same smart-cast reason as the image URL.
        val fixedBy = defect.fixedByEmployee
        if (fixedBy != null) {
            // Same padding, clip and padding order as the button, with a pill shape.
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(Spacing.s3)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(Palette.success600)
                    .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Icon(
                    imageVector = Lucide.CircleCheck,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconXs),
                    tint = Palette.textOnColor,
                )
                Spacer(Modifier.width(Spacing.s1))
                // A single ellipsized line keeps a long name from making the badge taller.
                Text(
                    text = fixedBy,
                    color = Palette.textOnColor,
                    style = AppType.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
