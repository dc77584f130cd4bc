package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ShieldQuestionMark
import com.composables.icons.lucide.Users
import java.util.Locale
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val HeaderAvatarSize = 38.dp

@Composable
private fun ChatDetailHeader(
    title: String,
    subtitle: String?,
    typing: String?, // shown instead of the subtitle while someone is typing
    avatarUrl: String?,
    kind: ChatKind,
    onBack: () -> Unit,
    onProfileClick: (() -> Unit)? = null,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // The clip comes before clickable so the press ripple stays inside the circular touch
        // target.
        Box(
            Modifier.size(Sizing.controlMdTouch).clip(CircleShape).clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                tint = Palette.textStrong,
                modifier = Modifier.size(Sizing.iconMd),
            )
        }
        Row(
            Modifier
                .weight(1f)
                .then(
                    if (onProfileClick != null) {
                        // Avatar and title become one tap target only when a profile callback is
                        // given, and they show no ripple or press indication.
                        Modifier.clickable(interactionSource = null, indication = null, onClick = onProfileClick)
                    } else {
                        Modifier
                    },
                )
                .padding(vertical = Spacing.s1),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        ) {
            Box(
                Modifier
                    .size(HeaderAvatarSize)
                    .clip(CircleShape)
                    .background(
                        when (kind) {
                            ChatKind.Personal -> Palette.surfaceSunken

                            ChatKind.Group -> Palette.primary100

                            ChatKind.Complaint -> Palette.warning100
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // An avatar URL always wins over the kind-based icon. A Personal chat without a
                // URL shows the title's first letter, uppercased with Locale.ROOT so the device
                // locale cannot change it. An empty title leaves the circle blank.
                when {
                    avatarUrl != null ->
                        AppAsyncImage(
                            url = avatarUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )

                    kind == ChatKind.Complaint ->
                        Icon(
                            Lucide.ShieldQuestionMark, null,
                            tint = Palette.warning600,
                            modifier = Modifier.size(Sizing.iconSm),
                        )

                    kind == ChatKind.Group ->
                        Icon(
                            Lucide.Users, null,
                            tint = Palette.primary600,
                            modifier = Modifier.size(Sizing.iconSm),
                        )

                    else ->
                        Text(
                            title.take(1).uppercase(Locale.ROOT), style = AppType.label,
                            color = Palette.textSecondary,
                        )
                }
            }
            // The weight gives the text the remaining width, so long titles and subtitles
            // ellipsize on one line instead of pushing the row wider.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
                Text(
                    title, style = AppType.h3Mobile, color = Palette.textStrong, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Typing text takes priority over the subtitle. When both are null the second line
                // is left out entirely and the title stands alone.
                val sub = typing ?: subtitle
                if (sub != null) {
                    Text(
                        sub, style = AppType.caption,
                        color = when {
                            // The colour is keyed on typing, not on sub, so only the typing status
                            // is highlighted and a normal subtitle stays muted.
                            typing != null -> Palette.primary600

                            else -> Palette.textMuted
                        },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
