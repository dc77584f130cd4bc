package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.BriefcaseBusiness
import com.composables.icons.lucide.Building2
import com.composables.icons.lucide.IdCard
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Phone
import com.composables.icons.lucide.Plus
import com.composables.icons.lucide.Star
import com.composables.icons.lucide.Trash2
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.domain.profile.ProfilePhoto
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Used both for the column count and for the header and info spans, so those two stay full width
 * if it changes.
 */
private const val PhotoColumns = 3

/**
 * The profile "edit" page: a 3-column grid with a full-width "Rasmlar" section header,
 * followed by every photo tile and finally an "add" tile, then a full-width info block with
 * the read-only fields.
 *
 * The last non-null [profile] is remembered, so the content stays on screen during the exit
 * animation after [profile] itself has gone null.
 *
 * @param profile The target profile, or null.
 * @param visible Whether the edit page should be on screen.
 * @param photos The profile's photo list.
 * @param busy True while a mutation is in flight; disables mutation controls without hiding them.
 * @param error The last error, shown below the photos header.
 * @param onAddPhoto Called when the "add" tile is tapped.
 * @param onSetPrimary Makes the given photo primary (only offered on non-primary photos).
 * @param onDelete Deletes the given photo.
 * @param onDismiss Called on back press and on the top-bar back arrow.
 */
@Composable
fun ProfileEditScreen(
    profile: Profile?,
    visible: Boolean,
    photos: List<ProfilePhoto>,
    busy: Boolean,
    error: String?,
    onAddPhoto: () -> Unit,
    onSetPrimary: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the last non-null profile, written during composition, so the page keeps drawing it
    // while the exit slide runs after profile has become null. If profile has never been non-null,
    // the page is never shown, whatever visible says.
    val latest = remember { mutableStateOf(profile) }
    if (profile != null) latest.value = profile
    // The offset lambda returns the full width, so the page slides in from the right edge and
    // leaves the same way, over 200 ms each.
    AnimatedVisibility(
        visible = visible && latest.value != null,
        modifier = modifier,
        enter = slideInHorizontally(tween(200)) { it },
        exit = slideOutHorizontally(tween(200)) { it },
    ) {
        // latest.value is non-null whenever the content is shown; this guard only narrows the
        // type.
        val target = latest.value ?: return@AnimatedVisibility
        EditContent(
            profile = target,
            photos = photos,
            busy = busy,
            error = error,
            onAddPhoto = onAddPhoto,
            onSetPrimary = onSetPrimary,
            onDelete = onDelete,
            onDismiss = onDismiss,
        )
    }
}

/**
 * Body of the edit page: top bar above a single scrolling grid that holds the header, the photo
 * tiles, the add tile and the info block.
 */
@Composable
private fun EditContent(
    profile: Profile,
    photos: List<ProfilePhoto>,
    busy: Boolean,
    error: String?,
    onAddPhoto: () -> Unit,
    onSetPrimary: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // System back behaves like the top-bar back arrow.
    BackHandler(onBack = onDismiss)

    // Id of the photo whose tile shows its actions; null shows none, so only one tile has its scrim
    // at a time. This state lives inside the AnimatedVisibility content, so it
    // starts at null again each time the page comes back after fully leaving.
    var selectedPhoto by remember { mutableStateOf<Int?>(null) }
    Column(modifier = Modifier.fillMaxSize().background(Palette.surfaceApp).statusBarsPadding()) {
        EditTopBar(onBack = onDismiss)
        LazyVerticalGrid(
            columns = GridCells.Fixed(PhotoColumns),
            contentPadding = PaddingValues(Spacing.s4),
            verticalArrangement = Arrangement.spacedBy(Spacing.s2),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        ) {
            // Section header spans all three columns.
            item(span = { GridItemSpan(PhotoColumns) }) {
                Column {
                    Text("Rasmlar", color = Palette.textMuted, style = AppType.label)
                    Text(
                        "Asosiy rasm profilingizda va chatlarda ko'rinadi",
                        color = Palette.textMuted,
                        style = AppType.caption,
                    )
                    // Only a null error hides this block; an empty string still adds the spacer
                    // and an empty line.
                    if (error != null) {
                        Spacer(Modifier.height(Spacing.s2))
                        Text(
                            text = error,
                            color = Palette.errorTextOnWhite,
                            style = AppType.bodySmall,
                        )
                    }
                    Spacer(Modifier.height(Spacing.s3))
                }
            }
            // Tiles are keyed by photo id so they keep their identity when the list changes, and
            // the grid requires these keys to be unique. The action callbacks pass the photo id.
            items(photos.size, key = { photos[it].id }) { index ->
                val photo = photos[index]
                PhotoTile(
                    photo = photo,
                    selected = selectedPhoto == photo.id,
                    busy = busy,
                    onClick = { selectedPhoto = photo.id },
                    onSetPrimary = { onSetPrimary(photo.id) },
                    onDelete = { onDelete(photo.id) },
                )
            }
            // "Add" tile
            item(key = "add") {
                // The "add" key must not equal any photo id, since it shares the grid's key space.
                AddPhotoTile(enabled = !busy, onClick = onAddPhoto)
            }
            // Info block spans all three columns again.
            item(span = { GridItemSpan(PhotoColumns) }) {
                Column {
                    Spacer(Modifier.height(Spacing.s5))
                    Text("Ma'lumotlar", color = Palette.textMuted, style = AppType.label)
                    Spacer(Modifier.height(Spacing.s1))
                    Text(
                        "O'zgartirish uchun kadrlar bo'limiga murojaat qiling",
                        color = Palette.textMuted,
                        style = AppType.caption,
                    )
                    Spacer(Modifier.height(Spacing.s3))
                    // The username is always listed; the rows below appear only for non-null
                    // values, and an empty string still gets a row.
                    InfoRow(Lucide.IdCard, "Tabel raqami", profile.username)
                    profile.position?.let { InfoRow(Lucide.BriefcaseBusiness, "Lavozim", it) }
                    profile.department?.let { InfoRow(Lucide.Building2, "Bo'lim", it) }
                    profile.phone?.let { InfoRow(Lucide.Phone, "Telefon", it) }
                }
            }
        }
    }
}

@Composable
private fun EditTopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.s3, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // Sized to the touch-target size while the icon inside stays smaller; the circle clip
        // rounds the ripple.
        Box(
            modifier = Modifier.size(Sizing.controlMdTouch).clip(CircleShape).clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                modifier = Modifier.size(Sizing.iconLg),
                tint = Palette.textPrimary,
            )
        }
        Text("Tahrirlash", color = Palette.textStrong, style = AppType.h3Mobile)
    }
}

@Composable
internal fun PhotoTile(
    photo: ProfilePhoto,
    selected: Boolean,
    busy: Boolean,
    onClick: () -> Unit,
    onSetPrimary: () -> Unit,
    onDelete: () -> Unit,
) {
    // Square tile whose width comes from its grid column; the clip also shapes the click ripple.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(Radius.lg))
            .background(Palette.surfaceSunken)
            .clickable(onClick = onClick),
    ) {
        AppAsyncImage(
            photo.url,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Box draws later children on top, so the badge sits over the image and the scrim further
        // down covers both.
        if (photo.isPrimary) {
            // Top-left "Asosiy" badge overlay.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Spacing.s1)
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(Palette.primary600)
                    .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
            ) {
                Text("Asosiy", color = Palette.textOnColor, style = AppType.caption)
            }
        }
        if (selected) {
            // Dim scrim over the selected tile with the available actions stacked.
            Column(
                modifier = Modifier.fillMaxSize().background(Palette.overlay).padding(Spacing.s2),
                verticalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A photo that is already primary is not offered the action that would make it
                // primary.
                if (!photo.isPrimary) {
                    TileAction(Lucide.Star, "Asosiy", enabled = !busy, onClick = onSetPrimary)
                }
                TileAction(Lucide.Trash2, "O'chirish", enabled = !busy, onClick = onDelete)
            }
        }
    }
}

@Composable
private fun TileAction(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(Palette.surfaceCard)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textPrimary)
        Text(label, color = Palette.textPrimary, style = AppType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun AddPhotoTile(enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(Radius.lg))
            .background(Palette.surfaceSunken)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Lucide.Plus,
            contentDescription = "Rasm qo'shish",
            modifier = Modifier.size(Sizing.iconLg),
            tint = if (enabled) Palette.textMuted else Palette.textDisabled,
        )
    }
}

@Composable
private fun InfoRow(icon: ImageVector, label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.textMuted)
        // The weight gives the label and value all the width left after the icon.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = Palette.textMuted, style = AppType.caption)
            Text(value, color = Palette.textPrimary, style = AppType.body)
        }
    }
}
