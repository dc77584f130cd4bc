package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.profile.AttendanceDay
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Describes one tapped thumbnail. The url is the image that was clicked, and date and time come
 * from the same day's entry.
 */
data class AttendanceShot(
    val url: String,
    val date: String,
    val time: String,
    /** True for the check-in shot, false for check-out. */
    val isCheckIn: Boolean,
)

@Composable
private fun AttendanceRow(
    day: AttendanceDay,
    onShotClick: (AttendanceShot) -> Unit,
) {
    /**
     * Absent days get the error background and border, so they stand out from present ones.
     */
    AppCard(
        containerColor = if (day.isPresent) Palette.surfaceCard else Palette.error50,
        borderColor = if (day.isPresent) Palette.borderDefault else Palette.error200,
        contentPadding = Spacing.s4,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = if (day.isPresent) Lucide.CircleCheck else Lucide.CircleX,
                contentDescription = null,
                tint = if (day.isPresent) Palette.success600 else Palette.error600,
                modifier = Modifier.size(Sizing.iconMd),
            )
            Spacer(Modifier.width(Spacing.s3))
            // The weight makes the date take up the remaining width, which pushes the time chips
            // to the right edge.
            Text(
                text = day.date.toDisplayDate(),
                style = AppType.label,
                color = Palette.textStrong,
                modifier = Modifier.weight(1f),
            )
            day.checkIn?.let { time ->
                TimeChip(time, day.checkInImage) {
                    // `it` is the image URL that TimeChip hands back. That only happens when the
                    // chip has an image, so a shot is never built without a url.
                    onShotClick(AttendanceShot(it, day.date, day.checkIn, isCheckIn = true))
                }
            }
            // The spacer sits inside this block, so it appears only when there is a check-out chip
            // to separate.
            day.checkOut?.let { time ->
                Spacer(Modifier.width(Spacing.s2))
                TimeChip(time, day.checkOutImage) {
                    onShotClick(AttendanceShot(it, day.date, day.checkOut, isCheckIn = false))
                }
            }
        }
    }
}

@Composable
private fun TimeChip(time: String, imageUrl: String?, onImageClick: (String) -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = time, style = AppType.caption, color = Palette.textSecondary)
        // Without an image the chip shows only the time and can't be clicked.
        if (imageUrl != null) {
            Spacer(Modifier.width(Spacing.s1))
            // The clip comes before clickable, so the press ripple is drawn inside the circle.
            AppAsyncImage(
                url = imageUrl,
                contentDescription = "Turniket surati — kattalashtirish uchun bosing",
                modifier = Modifier
                    .size(AttendanceThumbSize)
                    .clip(CircleShape)
                    .clickable { onImageClick(imageUrl) },
            )
        }
    }
}
