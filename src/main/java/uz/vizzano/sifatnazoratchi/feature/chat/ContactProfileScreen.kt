/*
 * Shows a full-screen contact profile that slides in from the right when a profile is supplied and
 * slides out when it becomes null. ContactProfileScreen keeps the last non-null profile and passes
 * it to ContactProfileContent. That content owns two local flags, one for the fullscreen avatar
 * viewer and one for the block confirmation dialog. The header's overflow menu only opens the
 * dialog, and onBlockToggle runs only after the user confirms. The shown block state comes only
 * from the isBlocked parameter, so it changes only when the caller passes a new value.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.BriefcaseBusiness
import com.composables.icons.lucide.Building2
import com.composables.icons.lucide.EllipsisVertical
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User
import com.composables.icons.lucide.UserCheck
import com.composables.icons.lucide.UserX
import com.composables.icons.lucide.X

import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.core.ui.components.ZoomableImage
import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Visibility follows profile being non-null, so passing null starts the 200 ms slide-out. Each
 * slide lambda returns the full width as the offset, so the panel moves in from and out to the
 * right edge.
 */
@Composable
fun ContactProfileScreen(
    profile: ContactProfile?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    onMessageClick: ((ContactProfile) -> Unit)? = null,
    insetTop: Boolean = true,
    // True while the full contact is loading; missing fields show a shimmer.
    isLoading: Boolean = false,
    isBlocked: Boolean = false,
    onBlockToggle: ((ContactProfile) -> Unit)? = null,
) {
    // The initial value is read only on the first composition; later profiles reach the state
    // through the assignment below, and a null never overwrites it.
    val state = remember { mutableStateOf(profile) }
    // Keep the last non-null profile so the content stays rendered while
    // AnimatedVisibility slides it out after the profile is cleared.
    if (profile != null) state.value = profile
    AnimatedVisibility(
        visible = profile != null,
        modifier = modifier,
        enter = slideInHorizontally(animationSpec = tween(200)) { it },
        exit = slideOutHorizontally(animationSpec = tween(200)) { it }
    ) {
        // The elvis return only satisfies the non-null parameter type. Content is composed only
        // while visible or exiting, and by then the state has been given a profile.
        ContactProfileContent(
            profile = state.value ?: return@AnimatedVisibility,
            onDismiss = onDismiss,
            onMessageClick = onMessageClick,
            insetTop = insetTop,
            isLoading = isLoading,
            isBlocked = isBlocked,
            onBlockToggle = onBlockToggle
        )
    }
}

/**
 * Both flags are remembered here, so they reset once this content leaves composition after the
 * exit animation. Reopening the screen therefore starts with the viewer and the dialog closed.
 */
@Composable
private fun ContactProfileContent(
    profile: ContactProfile,
    onDismiss: () -> Unit,
    onMessageClick: ((ContactProfile) -> Unit)?,
    insetTop: Boolean,
    isLoading: Boolean,
    isBlocked: Boolean,
    onBlockToggle: ((ContactProfile) -> Unit)?,
) {
    // Back closes the photo viewer first, otherwise the overlay.
    val showPhoto = remember { mutableStateOf(false) }
    val showBlockConfirm = remember { mutableStateOf(false) }
    // The block dialog is its own window and handles back through its onDismissRequest, so this
    // handler needs no case for it.
    BackHandler { if (showPhoto.value) showPhoto.value = false else onDismiss() }
    // The null check also smart-casts onBlockToggle so it can be called inside onConfirm. The
    // dialog draws in a separate window above the layout even though it is composed first.
    if (showBlockConfirm.value && onBlockToggle != null) {
        // Confirm closes the dialog before calling onBlockToggle with the profile shown now;
        // cancel and outside taps only close it.
        BlockConfirmDialog(
            name = profile.name,
            isBlocked = isBlocked,
            onDismiss = { showBlockConfirm.value = false },
            onConfirm = {
                showBlockConfirm.value = false
                onBlockToggle(profile)
            }
        )
    }
    // The photo overlay is declared after the column, so it draws on top of the header and the
    // scrolling content.
    Box(Modifier.fillMaxSize()) {
        // With insetTop false, the header starts at the very top edge and leaves the status bar
        // area to whatever hosts this screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.surfaceApp)
                .then(if (insetTop) Modifier.statusBarsPadding() else Modifier)
        ) {
            // A null block callback is passed when onBlockToggle is absent, and the header then
            // leaves out the menu button entirely.
            ProfileHeader(
                onBack = onDismiss,
                isBlocked = isBlocked,
                onBlockClick = if (onBlockToggle != null) ({
                    showBlockConfirm.value = true
                }) else null
            )
            // Only this inner column scrolls, so the header stays fixed. The navigation bar
            // padding comes after verticalScroll, which lets the last spacer scroll clear of the
            // navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .padding(horizontal = Spacing.s4),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(Spacing.s6))
                // onClick is null when there is no avatar URL, so the placeholder icon is not
                // clickable and the viewer cannot open without an image.
                ProfileAvatar(
                    imageUrl = profile.avatarUrl,
                    onClick = profile.avatarUrl?.let { { showPhoto.value = true } }
                )
                Spacer(Modifier.height(Spacing.s4))
                Text(
                    text = profile.name,
                    style = AppType.h2,
                    color = Palette.textPrimary,
                    textAlign = TextAlign.Center,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(Spacing.s6))
                // While loading, rows are shown with a shimmer for missing values;
                // otherwise only rows that have a value are shown.
                if (isLoading || profile.position != null) {
                    // For example, when isLoading is true and position is null, the row shows a
                    // shimmer. When isLoading is false and position is null, the row is omitted.
                    // When position is non-null, the row shows the text either way.
                    InfoRow(Lucide.BriefcaseBusiness, "Lavozim", profile.position)
                }
                if (isLoading || profile.department != null) {
                    InfoRow(Lucide.Building2, "Bo'lim", profile.department)
                }
                // Both conditions are needed: a supplied callback and a profile whose canMessage
                // is true.
                if (onMessageClick != null && profile.canMessage) {
                    Spacer(Modifier.height(Spacing.s6))
                    PrimaryButton(
                        text = "Xabar yozish",
                        onClick = { onMessageClick(profile) },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                Spacer(Modifier.height(Spacing.s6))
            }
        }
        // Always composed. Its own AnimatedVisibility reads showPhoto, so opening and closing fade
        // instead of appearing abruptly.
        PhotoOverlay(
            imageUrl = profile.avatarUrl,
            visible = showPhoto.value,
            onDismiss = { showPhoto.value = false }
        )
    }
}

/**
 * The menu flag is local to the header, so it resets whenever the profile content leaves
 * composition.
 */
@Composable
private fun ProfileHeader(
    onBack: () -> Unit,
    isBlocked: Boolean,
    onBlockClick: (() -> Unit)?
) {
    val showMenu = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2)
    ) {
        // The back arrow sits in a circular touch-sized box; clip comes before clickable, so the
        // ripple is round.
        Box(
            modifier = Modifier
                .size(Sizing.controlMdTouch)
                .clip(CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                modifier = Modifier.size(Sizing.iconMd),
                tint = Palette.textStrong
            )
        }
        // weight(1f) gives the title all the leftover width, which pushes the menu button to the
        // end of the row.
        Text(
            text = "Profil",
            style = AppType.h3,
            color = Palette.textPrimary,
            modifier = Modifier.weight(1f)
        )

        if (onBlockClick != null) {
            // Wrapper so the popup is anchored to the menu button.
            Box {
                // Tapping only sets the flag. The menu's dismiss and item callbacks are what clear
                // it again.
                Box(
                    modifier = Modifier
                        .size(Sizing.controlMdTouch)
                        .clip(CircleShape)
                        .clickable { showMenu.value = true },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Lucide.EllipsisVertical,
                        contentDescription = "Amallar",
                        modifier = Modifier.size(Sizing.iconMd),
                        tint = Palette.textStrong
                    )
                }

                // The item click closes the menu before forwarding, so the popup is gone when the
                // confirmation dialog opens.
                ProfileActionsMenu(
                    expanded = showMenu.value,
                    isBlocked = isBlocked,
                    onDismiss = { showMenu.value = false },
                    onBlockClick = {
                        showMenu.value = false
                        onBlockClick()
                    }
                )
            }
        }
    }
}

/**
 * The early return removes the Popup from composition entirely when the menu is closed.
 */
@Composable
private fun ProfileActionsMenu(
    expanded: Boolean,
    isBlocked: Boolean,
    onDismiss: () -> Unit,
    onBlockClick: () -> Unit
) {
    if (!expanded) return

    // IntOffset is in pixels, so the dp offsets are converted with the current density. At density
    // 2.0, the offset of -8 dp becomes -16 px and 48 dp becomes 96 px.
    val density = LocalDensity.current
    // TopEnd aligns the popup to the end edge of the wrapper Box around the menu button. Because
    // the popup is focusable, back presses and outside taps go to onDismissRequest.
    Popup(
        alignment = Alignment.TopEnd,
        offset = IntOffset(
            with(density) { MenuOffsetX.roundToPx() },
            with(density) { MenuOffsetY.roundToPx() }
        ),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        // IntrinsicSize.Max makes the column as wide as its widest item, but never narrower than
        // MenuMinWidth. clip precedes background so the fill gets the same rounded corners as the
        // border.
        Column(
            modifier = Modifier
                .width(IntrinsicSize.Max)
                .widthIn(min = MenuMinWidth)
                .clip(RoundedCornerShape(Radius.lg))
                .background(Palette.surfaceCard)
                .border(BorderStroke(Sizing.borderWidth, Palette.borderDefault), RoundedCornerShape(Radius.lg))
                .padding(vertical = Spacing.s2)
        ) {
            // Label, icon and tint all switch on isBlocked. Only the blocking action uses the
            // error colour.
            MenuItem(
                text = if (isBlocked) "Blokdan chiqarish" else "Xodimni bloklash",
                icon = if (isBlocked) Lucide.UserCheck else Lucide.UserX,
                tint = if (isBlocked) Palette.textStrong else Palette.error600,
                onClick = onBlockClick
            )
        }
    }
}

/**
 * The icon and the label share one tint, so a single colour marks the whole item.
 */
@Composable
private fun MenuItem(
    text: String,
    icon: ImageVector,
    tint: Color,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the whole padded row is the touch and ripple area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3)
    ) {
        // The icon is decorative (null description); the label text carries the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(Sizing.iconMd), tint = tint)
        Text(text, style = AppType.body, color = tint)
    }
}

/**
 * The wording switches on the current isBlocked, so the dialog describes the opposite action:
 * unblocking when blocked, blocking otherwise.
 */
@Composable
private fun BlockConfirmDialog(
    name: String,
    isBlocked: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.xxl))
                .background(Palette.surfaceCard)
                .padding(Spacing.s5)
        ) {
            Text(
                text = if (isBlocked) "Blokdan chiqarilsinmi?" else "Xodim bloklansinmi?",
                style = AppType.h3Mobile,
                color = Palette.textStrong
            )
            Spacer(Modifier.height(Spacing.s2))
            // Both messages pass the name through formatPersonName rather than showing
            // profile.name as it is.
            Text(
                text = if (isBlocked) {
                    "${formatPersonName(name)} bilan yana yozishishingiz mumkin bo'ladi."
                } else {
                    "${formatPersonName(name)} bilan shaxsiy chatda yozisholmaysiz va bir-biringizning storyingizni ko'rmaysiz. Guruhlarga ta'sir qilmaydi. Xodimga bu haqda xabar berilmaydi."
                },
                style = AppType.body,
                color = Palette.textMuted
            )
            Spacer(Modifier.height(Spacing.s5))
            // The two buttons get equal weight, so they split the width evenly whatever their
            // labels are.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel uses the same onDismiss as an outside tap or back press, so it only
                // closes the dialog.
                SecondaryButton(
                    text = "Bekor qilish",
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f)
                )
                PrimaryButton(
                    text = if (isBlocked) "Chiqarish" else "Bloklash",
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Fullscreen viewer for the contact's avatar on a black backdrop.
 * Both [ZoomableImage] and the X button can dismiss it.
 */
@Composable
private fun PhotoOverlay(
    imageUrl: String?,
    visible: Boolean,
    onDismiss: () -> Unit
) {
    // Uses the default fade specs rather than the 200 ms slide of the screen itself.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Fills the outer Box, covering the header as well as the scroll area.
        Box(Modifier.fillMaxSize().background(PhotoBackground)) {
            // onTapOutside is wired to the same dismiss as the close button, so either one clears
            // showPhoto.
            ZoomableImage(
                url = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                onTapOutside = onDismiss
            )
            // statusBarsPadding is applied whatever insetTop is, so the close button stays below
            // the status bar even when the header does not.
            Box(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(Spacing.s3)
                    .size(Sizing.controlMdTouch)
                    .clip(CircleShape)
                    .background(PhotoScrim)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Lucide.X,
                    contentDescription = "Yopish",
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Color.White
                )
            }
        }
    }
}

@Composable
private fun ProfileAvatar(imageUrl: String?, onClick: (() -> Unit)?) {
    // clip comes before background and clickable, so both the fill and the ripple stay circular;
    // the click modifier is added only when onClick is non-null.
    Box(
        modifier = Modifier
            .size(AvatarSize)
            .clip(CircleShape)
            .background(Palette.surfaceSunken)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        // Crop scales the image to cover the whole circle, cutting off overflow rather than
        // leaving empty bands.
        if (imageUrl != null) {
            AppAsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Icon(
                imageVector = Lucide.User,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconLg),
                tint = Palette.textMuted
            )
        }
    }
}

/**
 * The label is always shown; a null value means the contact is still loading and is drawn as a
 * placeholder.
 */
@Composable
private fun InfoRow(icon: ImageVector, label: String, value: String?) {
    // Passing the shape to background rounds the card fill without clipping the contents.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard, RoundedCornerShape(Radius.lg))
            .padding(Spacing.s4),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3)
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.textMuted)
        Column(Modifier.weight(1f)) {
            Text(text = label, style = AppType.caption, color = Palette.textMuted)
            // Reserve the value line so the row height doesn't jump when the
            // value arrives, and shimmer it while the contact loads.
            if (value != null) {
                Text(text = value, style = AppType.body, color = Palette.textPrimary)
            } else {
                // The placeholder takes 3 + 14 + 3 = 20 dp of height and half of the column's
                // width.
                Spacer(Modifier.height(ValueShimmerTopGap))
                ShimmerBox(
                    modifier = Modifier.fillMaxWidth(ValueShimmerWidth),
                    height = ValueShimmerHeight
                )
                Spacer(Modifier.height(ValueShimmerTopGap))
            }
        }
    }
    // The spacer sits outside the Row, so each InfoRow adds its own gap below itself in the parent
    // column.
    Spacer(Modifier.height(Spacing.s2))
}

// The contact avatar.
private val AvatarSize = 128.dp
// Viewer backdrop and the scrim behind the close button.
private val PhotoBackground = Color(0xFF000000)
private val PhotoScrim = Color(0x99000000)

/**
 * A fraction passed to fillMaxWidth, not a dp size.
 */
private val ValueShimmerWidth = 0.5f
private val ValueShimmerHeight = 14.dp
private val ValueShimmerTopGap = 3.dp
/**
 * The negative X pulls the menu left from the anchor's end edge, and the positive Y pushes it
 * down.
 */
private val MenuOffsetX = (-8).dp
private val MenuOffsetY = 48.dp
/**
 * Lower bound for the menu width; a wider item label still widens it through IntrinsicSize.Max.
 */
private val MenuMinWidth = 200.dp
