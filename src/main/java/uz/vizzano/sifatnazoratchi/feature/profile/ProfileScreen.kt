/*
 * Draws the profile tab from a ProfileUiState and sends every user action back out through the
 * callbacks. Apart from the menu's open flag it keeps no state, so whatever owns the state decides
 * what is shown. ProfileScreen first chooses between the open section and the list. It then picks
 * the list body from the loading flag, the error and the profile, in that order. ProfileHeader and
 * SectionRow draw the loaded profile, and sectionValue derives each row's short figure from the
 * same state.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Camera
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.EllipsisVertical
import com.composables.icons.lucide.LogOut
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.User
import java.time.YearMonth
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * The add-photo badge (28 dp) is drawn inside this 88 dp box at its bottom-end corner, so it
 * overlaps the avatar's edge. Keep the badge smaller than the avatar.
 */
private val AvatarSize = 88.dp
private val AddPhotoBadgeSize = 28.dp

/**
 * Profile tab: the month picker and menu (edit, log out), the avatar and name, and the list of
 * sections. An open section replaces the whole list; it is the only way into
 * [ProfileSectionScreen].
 */
@Composable
fun ProfileScreen(
    state: ProfileUiState,
    onMonthSelect: (YearMonth) -> Unit,
    onOpenSection: (ProfileSection) -> Unit,
    onCloseSection: () -> Unit,
    onHistoryTab: (HistoryTab) -> Unit,
    onWorkGrouping: (WorkGrouping) -> Unit,
    onToggleWorkGroup: (String) -> Unit,
    onWeightClick: () -> Unit,
    onLogout: () -> Unit,
    onOpenGallery: () -> Unit,
    onAddPhoto: () -> Unit,
    onEditProfile: () -> Unit,
    onRetry: () -> Unit,
) {
    // Read into a local so the null check smart-casts it for the call below.
    val section = state.openSection
    if (section != null) {
        Box(Modifier.fillMaxSize().background(Palette.surfaceApp)) {
            ProfileSectionScreen(
                section = section,
                state = state,
                onBack = onCloseSection,
                onMonthSelect = onMonthSelect,
                onHistoryTabSelect = onHistoryTab,
                onWorkGroupingSelect = onWorkGrouping,
                onToggleWorkGroup = onToggleWorkGroup,
                onWeightDialogOpen = onWeightClick,
            )
        }
        // Returning here skips the list entirely, so the top bar and cards are not composed while
        // a section is open.
        return
    }
    // A local so the profile branch below can use it as non-null.
    val profile = state.profile
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding(),
        contentPadding = PaddingValues(
            start = Spacing.s4,
            top = Spacing.s3,
            end = Spacing.s4,
            bottom = MainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // The top bar stays in every state, so another month can be picked after an error.
        item(key = "top") {
            ProfileTopBar(
                month = state.month,
                onMonthSelect = onMonthSelect,
                onEditProfile = onEditProfile,
                onLogout = onLogout,
            )
        }
        // Loading wins over an error, and an error over the cards.
        when {
            // While isLoading is set, error and profile are ignored even when they hold values.
            state.isLoading -> item(key = "loading") {
                Box(Modifier.fillMaxWidth().padding(vertical = Spacing.s10), Alignment.Center) {
                    CircularProgressIndicator(
                        Modifier.size(Sizing.iconLg),
                        color = Palette.primary600,
                        strokeWidth = 2.dp,
                    )
                }
            }
            // The message is shown as given. The button only calls onRetry, and the error must
            // become null before the cards can appear.
            state.error != null -> item(key = "error") {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s10),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(state.error, color = Palette.textPrimary, style = AppType.body)
                    Spacer(Modifier.height(Spacing.s4))
                    SecondaryButton(text = "Qayta urinish", onClick = onRetry)
                }
            }
            // Reached only when not loading and error is null. A null profile here leaves the list
            // with only the top bar.
            profile != null -> {
                item(key = "header") { ProfileHeader(profile, onOpenGallery, onAddPhoto) }
                // One row per ProfileSection entry, in declaration order. Enum names are unique,
                // so they make stable keys.
                items(ProfileSection.entries, key = { it.name }) { item ->
                    SectionRow(item, sectionValue(item, state)) { onOpenSection(item) }
                }
            }
        }
    }
}

@Composable
private fun ProfileTopBar(
    month: YearMonth,
    onMonthSelect: (YearMonth) -> Unit,
    onEditProfile: () -> Unit,
    onLogout: () -> Unit,
) {
    // Lives only in this composable, so the menu starts closed whenever the top bar re-enters
    // composition. Dismissing or choosing an item sets it back to false.
    var menuOpen by remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title all the width left over, pushing the month picker and the
        // menu to the end.
        Text("Profil", style = AppType.h3Mobile, color = Palette.textStrong, modifier = Modifier.weight(1f))
        AppBarMonthPicker(month, onMonthSelect)
        Spacer(Modifier.width(Spacing.s2))
        // The wrapper anchors the menu to its button.
        Box {
            // The tap target is the touch-sized box, larger than the icon. Clip comes before
            // clickable so the ripple is a circle.
            Box(
                modifier = Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(CircleShape)
                    .clickable { menuOpen = true },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Lucide.EllipsisVertical, "Menyu", Modifier.size(Sizing.iconMd), tint = Palette.textStrong)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each item closes the menu before running its callback, so the menu is already
                // closed when the action starts.
                DropdownMenuItem(
                    text = { Text("Tahrirlash", style = AppType.body, color = Palette.textPrimary) },
                    leadingIcon = { Icon(Lucide.Pencil, null, Modifier.size(Sizing.iconSm)) },
                    onClick = {
                        menuOpen = false
                        onEditProfile()
                    },
                )
                DropdownMenuItem(
                    text = { Text("Hisobdan chiqish", style = AppType.body, color = Palette.error600) },
                    leadingIcon = { Icon(Lucide.LogOut, null, Modifier.size(Sizing.iconSm), tint = Palette.error600) },
                    onClick = {
                        menuOpen = false
                        onLogout()
                    },
                )
            }
        }
    }
}

// Avatar (tap opens the gallery) with an add-photo badge, then the name, position and department.
@Composable
private fun ProfileHeader(profile: Profile, onOpenGallery: () -> Unit, onAddPhoto: () -> Unit) {
    AppCard(horizontalAlignment = Alignment.CenterHorizontally) {
        // The outer Box takes the avatar's size because the badge is smaller, and it aligns the
        // badge within that size.
        Box {
            Box(
                modifier = Modifier
                    .size(AvatarSize)
                    .clip(CircleShape)
                    .background(Palette.surfaceSunken)
                    .clickable(onClick = onOpenGallery),
                contentAlignment = Alignment.Center,
            ) {
                // With no URL, an outline user icon sits on the sunken background instead.
                if (profile.avatarUrl != null) {
                    AppAsyncImage(profile.avatarUrl, "Profil rasmi", Modifier.fillMaxSize())
                } else {
                    Icon(Lucide.User, null, Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
                }
            }
            // The badge is drawn after the avatar, so it lies on top and takes taps in its area.
            // Those taps call onAddPhoto rather than opening the gallery.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(AddPhotoBadgeSize)
                    .clip(CircleShape)
                    .background(Palette.primary600)
                    .clickable(onClick = onAddPhoto),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Lucide.Camera, "Rasm qo'shish", Modifier.size(Sizing.iconSm), tint = Palette.textOnColor)
            }
        }
        Spacer(Modifier.height(Spacing.s3))
        Text(profile.name, style = AppType.h3Mobile, color = Palette.textStrong)
        // Missing parts drop out before joining. A position alone gives just the position, and
        // both present give "position · department". With both null, the empty string turns into
        // null, so no caption line is drawn.
        listOfNotNull(profile.position, profile.department).joinToString(" · ").takeIf(String::isNotEmpty)?.let {
            Text(it, style = AppType.caption, color = Palette.textMuted)
        }
    }
}

/** Short figure shown beside a section: today's steps and the month's second-check sum. */
private fun sectionValue(section: ProfileSection, state: ProfileUiState): String? = when (section) {
    // A null value gives no figure, and the row then shows only its label and chevron. Every other
    // section also returns null.
    ProfileSection.Activity -> state.todaySteps?.let { "${groupedSteps(it)} qadam" }
    ProfileSection.SecondCheck -> state.secondChecks?.let { "${formatSomDecimal(it.total)} so'm" }
    else -> null
}

@Composable
private fun SectionRow(section: ProfileSection, value: String?, onClick: () -> Unit) {
    // Clipping comes before clickable so the press ripple stays inside the rounded corners.
    AppCard(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xxl))
            .clickable(onClick = onClick),
        contentPadding = Spacing.s4,
    ) {
        // The label takes the free width and ends in an ellipsis on one line, so a long label
        // never pushes the figure or the chevron out of the row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                section.label,
                style = AppType.label,
                color = Palette.textStrong,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            value?.let { Text(it, style = AppType.caption, color = Palette.textMuted) }
            Icon(
                Lucide.ChevronRight,
                null,
                Modifier.padding(start = Spacing.s2).size(Sizing.iconMd),
                tint = Palette.textMuted,
            )
        }
    }
}
