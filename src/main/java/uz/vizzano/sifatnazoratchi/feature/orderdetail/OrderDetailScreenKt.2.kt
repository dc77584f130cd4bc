package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.TriangleAlert
import kotlin.text.isBlank
import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** Sifatli deb tasdiqlash dialogi. */
@Composable
private fun GoodConfirmDialogContent(
    stageName: String,
    categoryError: String?,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Clip comes before background so the card colour is cut to the rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Palette.surfaceCard)
            .padding(Spacing.s5),
    ) {
        Text("Sifatli deb belgilansinmi?", style = AppType.h3Mobile, color = Palette.textStrong)
        Spacer(Modifier.height(Spacing.s2))
        // A blank stage name falls back to the generic sentence, so empty quotes are never shown.
        Text(
            text = if (stageName.isBlank()) {
                "Bitta dona sifatli deb yoziladi."
            } else {
                "\"$stageName\" bosqichi bo'yicha bitta dona sifatli deb yoziladi."
            },
            style = AppType.body,
            color = Palette.textMuted,
        )
        // Only a non-null error adds this row; an empty string still adds the spacer and an empty
        // line.
        if (categoryError != null) {
            Spacer(Modifier.height(Spacing.s3))
            Text(categoryError, style = AppType.bodySmall, color = Palette.error600)
        }
        Spacer(Modifier.height(Spacing.s5))
        // Both buttons take weight 1f, so they share the row equally.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s2), modifier = Modifier.fillMaxWidth()) {
            // Cancel is disabled while saving so the dialog cannot be dismissed mid-save; the
            // confirm button shows its loading state instead.
            SecondaryButton(
                title = "Bekor qilish",
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
                enabled = !isSaving,
            )
            PrimaryButton(
                title = "Ha",
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                loading = isSaving,
            )
        }
    }
}

@Composable
private fun NoStagesWarning() {
    // The same shape is used for clip and border so the outline follows the rounded corners.
    val shape = RoundedCornerShape(Radius.xxl)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.warning50)
            .border(Sizing.borderWidth, Palette.warning200, shape)
            .padding(Spacing.s4),
        verticalAlignment = Alignment.Top,
    ) {
        // No content description, because the title text beside it already states the warning.
        Icon(
            imageVector = Lucide.TriangleAlert,
            contentDescription = null,
            tint = Palette.warning600,
            modifier = Modifier.size(Sizing.iconMd),
        )
        Spacer(Modifier.width(Spacing.s3))
        // Weight lets the text wrap within the width left after the icon instead of overflowing.
        Column(modifier = Modifier.weight(1f)) {
            Text("OTK bosqichlari yo'q", style = AppType.label, color = Palette.warning800)
            Spacer(Modifier.height(Spacing.s1))
            Text(
                text = "Bu buyurtma uchun tekshiriladigan bosqichlar belgilanmagan. " +
                    "Sifat nazoratini boshlash uchun buyurtmaga tarifikatsiya qo'shilishi kerak.",
                style = AppType.bodySmall,
                color = Palette.warning700,
            )
        }
    }
}
