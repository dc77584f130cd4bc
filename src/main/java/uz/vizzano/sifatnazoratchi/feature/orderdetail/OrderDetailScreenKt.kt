package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.Spacer
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetail
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Labelled value card: muted label above a value of at most two lines.
@Composable
private fun InfoRow(label: String, value: String) {
    // Clip comes before background so the fill takes the rounded corners, and padding comes after
    // background so the inset stays inside the coloured card.
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(Radius.md))
                .background(Palette.surfaceApp)
                .padding(Spacing.s3),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The label has no line limit and may wrap.
        Text(label, color = Palette.textMuted, style = AppType.bodySmall)
        Spacer(Modifier.height(Spacing.s1))
        // Values longer than two lines end in an ellipsis, so one long value cannot stretch the
        // card.
        Text(
            value,
            color = Palette.textStrong,
            style = AppType.body,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

// Status label, or a dash when it is blank.
private val OrderDetail.statusLabelOrCode: String
    get() = statusLabel?.takeIf { it.isNotBlank() } ?: "—"
