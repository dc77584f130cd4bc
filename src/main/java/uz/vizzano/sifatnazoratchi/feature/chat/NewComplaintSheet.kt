/*
 * Renders the bottom sheet where an inspector writes an anonymous complaint, driven entirely by a
 * NewComplaintUiState that the caller owns. Edits, sending and dismissal go back out through the
 * three callbacks, and the caller must return updated state for the text, the remaining count, the
 * error and the button to change. Beyond that state, the sheet keeps only its sheet state and a
 * focus requester, which it passes into the private input composable so the field can be focused
 * on open.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ShieldCheck

import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// The complaint field is between three and five field heights tall.
private val ComplaintFieldMinHeight = Sizing.fieldHeight * 3f
private val ComplaintFieldMaxHeight = Sizing.fieldHeight * 5f
/**
 * The counter caption appears once state.remaining is at or below this value. For example, 200
 * shows "Yana 200 belgi", while 201 shows nothing.
 */
private const val RemainingWarnThreshold = 200

/**
 * Bottom sheet for writing an anonymous complaint, with the remaining character count
 * surfaced only when close to the limit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewComplaintSheet(
    state: NewComplaintUiState,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning early drops the sheet from composition. Hiding therefore depends on the caller
    // clearing isVisible, and each reopening remembers a new sheet state and focus requester.
    if (!state.isVisible) return

    // Start fully expanded so the input is visible directly, with no half-open first state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Put the cursor into the complaint field as soon as the sheet opens.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, this effect runs once each time the sheet enters composition, not on every
    // keystroke. It runs after composition, when ComplaintInput has already attached the requester
    // through its modifier.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // Dismissal is only reported through onDismiss. The sheet stays composed until the caller sets
    // isVisible to false.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Palette.surfaceCard,
    ) {
        // Navigation bar padding and IME padding together keep the send button above the system
        // bar and the open keyboard.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.s4)
                .navigationBarsPadding()
                .imePadding(),
        ) {
            Text(
                "Anonim murojaat",
                color = Palette.textStrong,
                style = AppType.h2Mobile,
            )
            Spacer(Modifier.height(Spacing.s2))

            AnonymityNotice()
            Spacer(Modifier.height(Spacing.s3))

            // The typed text lives only in state.text, so each keystroke round-trips through
            // onTextChange. The field is locked while a send is in progress, so the text cannot
            // change under a pending request.
            ComplaintInput(
                value = state.text,
                onValueChange = onTextChange,
                enabled = !state.isSending,
                focusRequester = focusRequester,
            )
            // Only warn once the inspector is actually near the limit.
            if (state.remaining <= RemainingWarnThreshold) {
                // The counter is aligned to the end, so it sits under the right edge of the field.
                Spacer(Modifier.height(Spacing.s2))
                Text(
                    text = "Yana ${state.remaining} belgi",
                    color = Palette.textMuted,
                    style = AppType.caption,
                    modifier = Modifier.align(Alignment.End),
                )
            }

            // The message from state is shown as given, and only while error is non-null.
            state.error?.let { message ->
                Spacer(Modifier.height(Spacing.s2))
                Text(
                    text = message,
                    color = Palette.errorTextOnWhite,
                    style = AppType.caption,
                )
            }

            Spacer(Modifier.height(Spacing.s4))
            // The button and the input follow the same isSending flag, so during a send the field
            // is disabled and the button shows loading together. Whether sending is allowed is
            // decided only by canSend in state.
            PrimaryButton(
                text = "Yuborish",
                onClick = onSend,
                enabled = state.canSend,
                loading = state.isSending,
            )
            Spacer(Modifier.height(Spacing.s4))
        }
    }
}

@Composable
private fun AnonymityNotice() {
    // The background is applied before the padding, so the green tint also covers the padded area
    // around the icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.success50, RoundedCornerShape(Radius.lg))
            .padding(Spacing.s3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The description is null because the text beside the icon carries the meaning, so screen
        // readers announce only the text.
        Icon(
            imageVector = Lucide.ShieldCheck,
            contentDescription = null,
            tint = Palette.success600,
            modifier = Modifier.size(Sizing.iconMd),
        )
        Text(
            "Ismingiz rahbariyatga ko'rinmaydi",
            color = Palette.success700,
            style = AppType.bodySmall,
        )
    }
}

@Composable
private fun ComplaintInput(
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean,
    focusRequester: FocusRequester,
) {
    // The background and border come before the padding, so they span the whole field while the
    // text is inset by s3. The focus requester is attached last, to this padded field.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        textStyle = AppType.body.copy(color = Palette.textPrimary),
        cursorBrush = SolidColor(Palette.primary600),
        // Grow with the complaint from a few lines up to a cap, then scroll inside.
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = ComplaintFieldMinHeight, max = ComplaintFieldMaxHeight)
            .background(Palette.surfaceApp, RoundedCornerShape(Radius.lg))
            .border(Sizing.borderWidth, Palette.borderSubtle, RoundedCornerShape(Radius.lg))
            .padding(Spacing.s3)
            .focusRequester(focusRequester),
        decorationBox = { inner ->
            if (value.isEmpty()) {
                // The placeholder is shown only while the value is empty, so it disappears with
                // the first typed character. It is emitted before inner(), so the cursor is drawn
                // after it.
                Text(
                    "Murojaatingizni yozing",
                    color = Palette.textMuted,
                    style = AppType.body,
                )
            }
            inner()
        },
    )
}
