/*
 * Shows a full-screen photo carousel that fades in and out over the caller's screen, with owner
 * actions for the photo on screen. PhotoViewerScreen works out visibility from the selection and
 * the list. It keeps the last known values so the fade-out still has something to draw, then
 * passes a clamped start page to ViewerContent. ViewerContent owns the pager state, reports each
 * new current page back through onPageChange, locks swiping while the visible photo is zoomed, and
 * draws the top bar and action bar over the pager. ViewerIconButton and ViewerAction are the round
 * and pill-shaped controls drawn on a dark scrim.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Star
import com.composables.icons.lucide.Trash2
import com.composables.icons.lucide.X
import uz.vizzano.sifatnazoratchi.core.ui.components.ZoomableImage
import uz.vizzano.sifatnazoratchi.domain.profile.ProfilePhoto
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * A full-screen photo browser: a swipeable carousel over the photo set,
 * a close control, a counter, and — for the owner —
 * "set as primary" / "remove" actions.
 */
@Composable
fun PhotoViewerScreen(
    photos: List<ProfilePhoto>,
    index: Int?,
    onPageChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    canEdit: Boolean = false,
    busy: Boolean = false,
    error: String? = null,
    onSetPrimary: (photoId: Int) -> Unit = {},
    onDelete: (photoId: Int) -> Unit = {},
) {
    // Cache the most recent non-null `index` and non-empty photo list so the
    // last-known photo stays rendered while the exit fade runs after the
    // caller clears the selection.
    var selectedIndex by remember { mutableStateOf(index) }
    // Like selectedIndex, this is only overwritten by a non-empty list, so clearing the photos
    // does not blank the content while it fades out.
    var currentPhotos by remember { mutableStateOf(photos) }
    if (index != null) selectedIndex = index
    if (photos.isNotEmpty()) currentPhotos = photos

    // Visibility needs both a selection and at least one photo; once either is lost, fadeOut runs
    // while the cached index and list are still drawn.
    AnimatedVisibility(
        visible = index != null && photos.isNotEmpty(),
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        val session = currentPhotos
        // Without this guard, an empty list would give lastIndex -1, and coerceIn(0, -1) below
        // would throw because its minimum is above its maximum.
        if (session.isEmpty()) return@AnimatedVisibility
        // Clamping keeps a stale or too-large index on a real page: index 7 with 3 photos starts
        // on page 2, and a null index starts on page 0.
        ViewerContent(
            list = session,
            startIndex = (selectedIndex ?: 0).coerceIn(0, session.lastIndex),
            onPageChange = onPageChange,
            onDismiss = onDismiss,
            canEdit = canEdit,
            busy = busy,
            error = error,
            onSetPrimary = onSetPrimary,
            onDelete = onDelete,
        )
    }
}

@Composable
private fun ViewerContent(
    list: List<ProfilePhoto>,
    startIndex: Int,
    onPageChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    canEdit: Boolean,
    busy: Boolean,
    error: String?,
    onSetPrimary: (photoId: Int) -> Unit,
    onDelete: (photoId: Int) -> Unit,
) {
    // System back closes the viewer.
    BackHandler(onBack = onDismiss)

    // The initial page is only used when the pager state is first created, so a later startIndex
    // does not move the pager; the pageCount lambda reads the list each time it is called.
    val pagerState = rememberPagerState(initialPage = startIndex, pageCount = { list.size })

    // Keyed on pagerState, so one collector runs for the lifetime of the pager; snapshotFlow emits
    // the starting page first and then each distinct page change, so the caller also learns the
    // page the viewer opened on.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect(onPageChange)
    }

    // getOrNull returns null if currentPage falls outside a list that has just shrunk, and a null
    // photo hides the owner actions.
    val photo = list.getOrNull(pagerState.currentPage)
    // Whether the visible page is zoomed — disables the horizontal swipe so
    // panning a zoomed photo doesn't fight the pager.
    var zoomed by remember { mutableStateOf(false) }
    // Each page change clears the zoom flag, so the newly shown page starts with swiping enabled.
    LaunchedEffect(pagerState.currentPage) { zoomed = false }

    Box(modifier = Modifier.fillMaxSize().background(ViewerBackground)) {
        // Swiping is switched off while the visible image is zoomed, so drag gestures pan the
        // image instead of changing the page.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = !zoomed,
        ) { page ->
            ZoomableImage(
                list[page].url,
                null,
                Modifier.fillMaxSize(),
                // Only the page actually in view should set the zoom flag — an
                // off-screen pager prefetch rendering its own image must not
                // flip the shared flag over whatever the user is looking at.
                { if (page == pagerState.currentPage) zoomed = it },
            )
        }

        // Top bar — close button + counter.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The close button calls the same onDismiss as the system back handler.
            ViewerIconButton(icon = Lucide.X, onClick = onDismiss, description = "Yopish")
            Spacer(Modifier.size(Spacing.s2))
            // The counter is hidden for a single photo; currentPage is zero-based, so the second
            // of five photos shows "2 / 5".
            if (list.size > 1) {
                Text(
                    text = "${pagerState.currentPage + 1} / ${list.size}",
                    style = AppType.label,
                    color = Color.White,
                )
            }
        }

        // Bottom action bar — owner controls.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(Spacing.s4),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The error appears whenever one is passed in, even when canEdit is false, and sits
            // above the action row.
            if (error != null) {
                Text(
                    text = error,
                    style = AppType.bodySmall,
                    color = Palette.error200,
                    modifier = Modifier
                        .clip(RoundedCornerShape(Radius.md))
                        .background(ScrimBackground)
                        .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
                )
                Spacer(Modifier.height(Spacing.s3))
            }
            // The avatar-only slide (id AvatarOnlyPhotoId) gets no owner actions.
            if (canEdit && photo != null && photo.id != AvatarOnlyPhotoId) {
                // This row is reached only for an editable, real photo; the avatar-only slide is
                // excluded by the check on the line above.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Set-as-primary is offered only for a photo that is not already primary,
                    // while delete is offered for every eligible photo.
                    if (!photo.isPrimary) {
                        ViewerAction(
                            icon = Lucide.Star,
                            label = "Asosiy qilish",
                            onClick = { onSetPrimary(photo.id) },
                            enabled = !busy,
                        )
                    }
                    // Both actions are disabled while busy is true, so taps are ignored until the
                    // caller clears it; delete uses the error tint.
                    ViewerAction(
                        icon = Lucide.Trash2,
                        label = "O'chirish",
                        onClick = { onDelete(photo.id) },
                        enabled = !busy,
                        tint = Palette.error200,
                    )
                }
            }
        }
    }
}

@Composable
private fun ViewerIconButton(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
) {
    // The clip comes before background and clickable, so both the scrim and the press ripple stay
    // inside the circle; the size gives the control its touch target.
    Box(
        modifier = Modifier
            .size(Sizing.controlMdTouch)
            .clip(CircleShape)
            .background(ScrimBackground)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(imageVector = icon, contentDescription = description, tint = Color.White, modifier = Modifier.size(Sizing.iconMd))
    }
}

@Composable
private fun ViewerAction(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    tint: Color = Color.White,
) {
    // When the action is disabled, the clickable modifier is left out entirely, so taps do nothing
    // and show no ripple; padding comes after clickable, so the whole pill, padding included,
    // takes taps.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(ScrimBackground)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // The icon has no content description because the label next to it already names the
        // action; when disabled, the icon and label are dimmed to the same alpha.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (enabled) tint else tint.copy(alpha = DisabledAlpha),
            modifier = Modifier.size(Sizing.iconSm),
        )
        Text(text = label, style = AppType.label, color = if (enabled) tint else tint.copy(alpha = DisabledAlpha))
    }
}

/**
 * The alpha applied to an action's tint when it is disabled, for example white at 40 percent
 * opacity.
 */
private const val DisabledAlpha = 0.4f

/**
 * Translucent black (alpha 0x99, about 60 percent) behind the controls, so white text and icons
 * stay readable over any photo.
 */
private val ScrimBackground = Color(0x99000000)

/**
 * Opaque black fills the screen behind the pager, so nothing of the underlying screen shows around
 * letterboxed photos.
 */
private val ViewerBackground = Color.Black
