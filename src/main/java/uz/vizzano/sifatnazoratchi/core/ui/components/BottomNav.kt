/*
 * Draws a floating, fully rounded bottom tab bar in Compose. FloatingBottomNav lays the items out
 * in one evenly spaced row and compares each item's key with selectedKey. Each NavBarItem receives
 * only that boolean and a click lambda that reports the item's key through onSelect. An item with
 * an avatarUrl is handed to NavBarAvatar, which loads the image and shows the item's icon through
 * NavBarAvatarFallback until it loads or if it fails. The bar never changes selectedKey itself, so
 * a tap appears only after the caller passes the new key back in.
 */
package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * With the 64dp bar and the 48dp pill centred vertically in it, each pill has 8dp of the bar
 * showing above and below.
 */
private val BarHeight = 64.dp
private val PillHeight = 48.dp
private val BarSidePadding = Spacing.s4
private val BarBottomMargin = Spacing.s5

private val BarBackground = Palette.neutral950
/**
 * Fill drawn only behind the selected tab's pill; unselected pills are transparent, so the bar
 * colour shows through.
 */
private val ActivePillBackground = Color(0xFF2A2E38)
private val InactiveIconTint = Color(0xFF8A8F9C)

// Width of the ring drawn around the avatar slot of the selected tab.
private val AvatarRingWidth = 1.5.dp

/**
 * Floating bottom navigation bar: a single rounded-full surface containing all
 * tabs in one row. The active tab gets a pill with icon + label; inactive tabs
 * render icon-only, the label is revealed only on the active tab.
 */
@Composable
fun FloatingBottomNav(
    items: List<BottomNavItem>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reserve vertical margin around the bar so it floats above content,
    // and respect system navigation bars by consuming their padding first.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = BarSidePadding, vertical = 0.dp)
            .padding(bottom = BarBottomMargin),
        contentAlignment = Alignment.TopStart,
    ) {
        // The shadow comes before clip, and its own clip is off, so it is drawn outside the
        // rounded outline; the clip that follows rounds only the background and the tabs.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(BarHeight)
                .shadow(
                    elevation = Spacing.s4,
                    shape = RoundedCornerShape(Radius.full),
                    clip = false,
                    ambientColor = Palette.neutral950,
                    spotColor = Palette.neutral950,
                )
                .clip(RoundedCornerShape(Radius.full))
                .background(BarBackground)
                .padding(horizontal = Spacing.s2, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Selection is matched by key alone, so if two items share selectedKey, both render as
            // selected; an empty list still draws an empty bar at full height.
            items.forEach { item ->
                val isSelected = item.key == selectedKey
                // Keyed on item and onSelect, the remembered lambda stays the same instance across
                // recompositions until either one changes, so each tab gets a stable onClick.
                NavBarItem(
                    item = item,
                    isSelected = isSelected,
                    onClick = remember(item, onSelect) { { onSelect(item.key) } },
                )
            }
        }
    }
}

/**
 * One tab: a 48dp pill whose background, horizontal padding and label visibility all follow
 * isSelected.
 */
@Composable
private fun NavBarItem(
    item: BottomNavItem,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Kept per tab so the interaction source survives recomposition; indication is null, so a
    // press shows no ripple.
    val interaction = remember { MutableInteractionSource() }
    // Horizontal padding grows when active (icon + label row) and shrinks
    // when idle.
    val horizontalPadding by animateDpAsState(
        targetValue = if (isSelected) Spacing.s4 else Spacing.s3,
        animationSpec = tween(durationMillis = 200),
        label = "navItemPadding",
    )
    // Clip comes before background so the fill is rounded; selectable comes before padding so the
    // animated padding is part of the touch area.
    Row(
        modifier = Modifier
            .height(PillHeight)
            .clip(RoundedCornerShape(Radius.full))
            .background(if (isSelected) ActivePillBackground else Color.Transparent)
            .selectable(
                selected = isSelected,
                interactionSource = interaction,
                indication = null,
                role = Role.Tab,
                onClick = onClick,
            )
            .padding(horizontal = horizontalPadding, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // A non-null avatarUrl chooses the image slot; otherwise the vector icon is tinted light
        // when selected and grey when not.
        if (item.avatarUrl != null) {
            NavBarAvatar(item = item, isSelected = isSelected)
        } else {
            Icon(
                imageVector = item.icon,
                contentDescription = item.label,
                modifier = Modifier.size(Sizing.iconLg),
                tint = if (isSelected) Palette.textOnColor else InactiveIconTint,
            )
        }
        // Inside the pill's Row, the label's horizontal expand widens the pill, taking 200ms to
        // appear and 140ms to disappear; during the exit it stays composed until the shrink
        // finishes.
        AnimatedVisibility(
            visible = isSelected,
            enter = fadeIn(animationSpec = tween(200)) + expandHorizontally(animationSpec = tween(200)),
            exit = fadeOut(animationSpec = tween(140)) + shrinkHorizontally(animationSpec = tween(140)),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The gap sits inside the animated content, so it collapses with the label and an
                // unselected tab's icon stays centred.
                Box(modifier = Modifier.width(Spacing.s2))
                // A single line keeps the label from growing taller than the 48dp pill.
                Text(
                    text = item.label,
                    style = AppType.button,
                    color = Palette.textOnColor,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Avatar slot variant of the nav-bar icon. Renders `item.avatarUrl` clipped
 * to a circle, with a white [AvatarRingWidth] ring when [isSelected]. While
 * loading and on load failure [item.icon] is shown as the fallback.
 */
@Composable
private fun NavBarAvatar(item: BottomNavItem, isSelected: Boolean) {
    // The circular slot is the same iconLg size as a plain icon, so avatar and icon tabs line up.
    Box(
        modifier = Modifier
            .size(Sizing.iconLg)
            .clip(RoundedCornerShape(Radius.full))
            .then(
                if (isSelected) {
                    // The ring is added only for the selected tab, in the same text-on-colour
                    // shade as the selected label.
                    Modifier.border(
                        BorderStroke(AvatarRingWidth, Palette.textOnColor),
                        RoundedCornerShape(Radius.full),
                    )
                } else {
                    // The empty Modifier adds nothing, leaving an unselected avatar without a
                    // ring.
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Crop fills the circle whatever the image's proportions; the loading and error slots
        // render the same fallback with the same tint, so loading and failure look alike.
        SubcomposeAsyncImage(
            model = item.avatarUrl,
            contentDescription = item.label,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(Radius.full)),
            contentScale = ContentScale.Crop,
            loading = {
                NavBarAvatarFallback(
                    icon = item.icon,
                    label = item.label,
                    tint = if (isSelected) Palette.textOnColor else InactiveIconTint,
                )
            },
            error = {
                NavBarAvatarFallback(
                    icon = item.icon,
                    label = item.label,
                    tint = if (isSelected) Palette.textOnColor else InactiveIconTint,
                )
            },
        )
    }
}

/**
 * Carries item.label: while the fallback is shown (loading or error) the image is not, so the tab
 * is announced once.
 */
@Composable
private fun NavBarAvatarFallback(icon: ImageVector, label: String, tint: Color) {
    // The fallback uses the same size as the avatar slot, so the tab keeps its size when the image
    // arrives or fails.
    Icon(
        imageVector = icon,
        contentDescription = label,
        modifier = Modifier.size(Sizing.iconLg),
        tint = tint,
    )
}
