/*
 * Renders the modal bottom sheet for starting a new chat. It shows a title, a search field and a
 * contact list, and a contact's mini-profile is layered over the list inside the same sheet.
 * Everything shown comes from NewChatUiState. The sheet only reports query edits, row and avatar
 * taps and dismissals through callbacks, so the caller owns every state change. Below the search
 * field exactly one of a shimmer placeholder, a centered message or the lazy contact list is
 * drawn.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact
import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Number of placeholder rows shown while contacts load. It does not depend on how many contacts
 * eventually arrive.
 */
private const val SkeletonCount = 6

/**
 * Shared by real avatars and skeleton placeholders, so rows keep the same height when loading
 * finishes and the list replaces the skeleton.
 */
private val ContactAvatarSize = 44.dp

/**
 * When state.isVisible is false the function returns before composing ModalBottomSheet, so the
 * sheet and its remembered sheet state leave composition at once and are recreated on the next
 * show. When it is shown, skipPartiallyExpanded makes the sheet open straight to full height
 * instead of stopping halfway.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewChatSheet(
    state: NewChatUiState,
    onQueryChange: (String) -> Unit,
    onContactSelect: (ChatContact) -> Unit,
    onContactProfile: (ChatContact) -> Unit,
    onProfileDismiss: () -> Unit,
    onProfileMessage: (ContactProfile) -> Unit,
    onDismiss: () -> Unit,
) {
    if (!state.isVisible) return
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Palette.surfaceCard,
        // Mini-profil ochiq paytida asosiy grab-bar'ni yashiramiz.
        dragHandle = if (state.profile == null) {
            { BottomSheetDefaults.DragHandle() }
        } else {
            // Passing null removes the drag handle slot entirely, so the profile layered on top
            // starts at the sheet's top edge.
            null
        },
    ) {
        // Ro'yxat va mini-profil bitta Box ichida ustma-ust joylashadi.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Yangi suhbat",
                    style = AppType.h2Mobile,
                    color = Palette.textStrong,
                    modifier = Modifier.padding(horizontal = Spacing.s4),
                )
                Spacer(Modifier.height(Spacing.s3))
                AppTextField(
                    value = state.query,
                    onValueChange = onQueryChange,
                    placeholder = "Xodim ismini yozing",
                    modifier = Modifier.padding(horizontal = Spacing.s4),
                )
                Spacer(Modifier.height(Spacing.s3))

                // Branch order sets priority: isLoading wins even if an error or old contacts are
                // present, and an error wins over an empty list. The list is drawn only when none
                // of these apply.
                when {
                    state.isLoading -> ContactSkeleton()
                    state.error != null -> SheetMessage(state.error)
                    // A blank query (empty or whitespace only) gets the generic no-employees
                    // message. Any other query is echoed in quotes, so typing "Ali" with no
                    // matches shows a message that contains "Ali".
                    state.contacts.isEmpty() -> SheetMessage(
                        if (state.query.isBlank()) {
                            "Xodimlar topilmadi"
                        } else {
                            "\"${state.query}\" bo'yicha hech kim topilmadi"
                        },
                    )
                    else -> LazyColumn(contentPadding = PaddingValues(bottom = Spacing.s8)) {
                        // Keying items by employeeId keeps each row's identity stable while the
                        // filtered list changes under a new query. LazyColumn requires these keys
                        // to be unique, so two contacts with the same employeeId would fail at
                        // runtime.
                        items(state.contacts, key = { it.employeeId }) { contact ->
                            ContactRow(
                                contact,
                                onClick = { onContactSelect(contact) },
                                onAvatarClick = { onContactProfile(contact) },
                            )
                        }
                    }
                }
            }

            // Mini-profil shu sheet ichida ochiladi.
            ContactProfileScreen(
                profile = state.profile,
                onDismiss = onProfileDismiss,
                onMessageClick = onProfileMessage,
                insetTop = false,
            )
        }
    }
}

/**
 * The row and its avatar have separate click handlers. Taps on the avatar reach only
 * onAvatarClick, so they open the profile without selecting the contact. When the row is disabled,
 * the avatar still responds.
 */
@Composable
private fun ContactRow(contact: ChatContact, onClick: () -> Unit, onAvatarClick: () -> Unit) {
    // A contact is linked only when it has a userId. Unlinked contacts are still listed and their
    // profile can be opened, but the row ignores taps and the name is drawn in the disabled color.
    val linked = contact.userId != null
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = linked, onClick = onClick)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar bosilganda mini-profil ochiladi.
        Box(
            modifier = Modifier
                .size(ContactAvatarSize)
                .clip(CircleShape)
                .background(Palette.surfaceSunken)
                .clickable(onClick = onAvatarClick),
            contentAlignment = Alignment.Center,
        ) {
            // Without an avatar URL, the first character of the raw name is shown in upper case.
            // An empty name yields an empty string from take(1), so the circle stays blank.
            if (contact.avatarUrl != null) {
                AppAsyncImage(
                    model = contact.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Text(
                    contact.name.take(1).uppercase(),
                    style = AppType.h3,
                    color = Palette.textSecondary,
                )
            }
        }
        // weight(1f) gives the text column the width left after the avatar and spacing, so long
        // names and subtitles are cut with an ellipsis instead of overflowing the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                formatPersonName(contact.name),
                style = AppType.body.copy(fontWeight = FontWeight.Medium),
                color = if (linked) Palette.textStrong else Palette.textDisabled,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Position is preferred over department. If both are null the second line is omitted
            // and the row is only one text line tall.
            val sub = contact.position ?: contact.department
            if (sub != null) {
                Text(
                    sub,
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Mirrors ContactRow's layout with shimmer shapes: a round avatar-sized box, then two bars at half
 * and three-tenths of the remaining width. This roughly matches a name line and a subtitle line.
 */
@Composable
private fun ContactSkeleton() {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s4)) {
        repeat(SkeletonCount) {
            Row(
                modifier = Modifier.padding(horizontal = Spacing.s4),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ShimmerBox(Modifier.size(ContactAvatarSize), ContactAvatarSize, ContactAvatarSize)
                Column(Modifier.weight(1f)) {
                    ShimmerBox(Modifier.fillMaxWidth(0.5f), 15.dp)
                    Spacer(Modifier.height(Spacing.s2))
                    ShimmerBox(Modifier.fillMaxWidth(0.3f), 12.dp)
                }
            }
        }
    }
}

/**
 * Used for both the error text and the empty-result text. The message is centered with large
 * padding so it sits under the search field rather than filling the sheet.
 */
@Composable
private fun SheetMessage(text: String) {
    Box(Modifier.fillMaxWidth().padding(Spacing.s8), contentAlignment = Alignment.Center) {
        Text(
            text,
            style = AppType.bodySmall,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
        )
    }
}
