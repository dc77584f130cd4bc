/*
 * Shows a modal dialog for choosing the employee who fixed a defect. Everything it displays comes
 * from a FixDialogState passed in, and every user action goes back out through callbacks, so the
 * dialog keeps no state of its own. Typing goes to onQueryChange, tapping a result goes to
 * onEmployeeSelect, and the save button calls onSubmit. The caller must send back an updated state
 * with the search progress, results, selection, errors and submitting flag. While isSubmitting is
 * true, the back press, outside tap, close icon, cancel button and search field are all disabled.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.CheckCheck
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.User
import com.composables.icons.lucide.X
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.domain.work.Employee
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Brakni tuzatgan xodimni tanlash dialogi. Saqlash paytida dialogni yopib bo'lmaydi.
 */
@Composable
fun DefectFixDialog(
    state: FixDialogState,
    onQueryChange: (String) -> Unit,
    onEmployeeSelect: (Employee) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The dialog properties stop back-press and outside-tap from calling onDismiss during a
    // submit. They do not affect other callers of onDismiss, so the close icon and cancel button
    // each check isSubmitting on their own.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = !state.isSubmitting,
            dismissOnClickOutside = !state.isSubmitting,
        ),
    ) {
        // Modifier order matters here: clip comes before background so the card fill takes the
        // rounded shape, and padding comes last so it insets the content, not the background.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.xxl))
                .background(Palette.surfaceCard)
                .padding(Spacing.s5),
        ) {
            // The header gets the same enabled flag so its close icon is locked during a submit,
            // like the back press and outside tap.
            DialogHeader(
                orderName = state.defect.orderName,
                stageName = state.defect.stageName,
                onDismiss = onDismiss,
                enabled = !state.isSubmitting,
            )

            Spacer(Modifier.height(Spacing.s4))

            // Every keystroke is sent up unfiltered; the two-letter minimum is only applied when
            // SearchResults decides what to show. Clearing the field goes through
            // onQueryChange("") as well, so the caller sees it as an ordinary query change.
            AppTextField(
                value = state.query,
                onValueChange = onQueryChange,
                placeholder = "Xodimni qidirish (kamida 2 harf)",
                enabled = !state.isSubmitting,
                leadingIcon = Lucide.Search,
                // Clear faqat yozuv bor bo'lsagina — bo'sh holatda tugma ortiqcha.
                onClear = if (state.query.isNotEmpty()) {
                    { onQueryChange("") }
                } else null,
            )

            Spacer(Modifier.height(Spacing.s3))

            // The Spacer sits inside let, so no extra gap appears when nothing is selected.
            state.selected?.let {
                SelectedEmployeeRow(it)
                Spacer(Modifier.height(Spacing.s3))
            }

            // Natijalar maydoni qidiruv paytida balandligi min..max oralig'ida qoladi.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = ResultsMinHeight, max = ResultsMaxHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                // The box limits the results to between 160 and 280 dp. A long result list scrolls
                // inside that height instead of stretching the dialog, and the fillMaxSize spinner
                // and hints fill the box.
                SearchResults(state, onEmployeeSelect)
            }

            // As with the selected row, the gap comes with the error block, so the layout is
            // unchanged when submitError is null.
            state.submitError?.let {
                Spacer(Modifier.height(Spacing.s3))
                SubmitError(it)
            }

            Spacer(Modifier.height(Spacing.s4))

            // Cancel calls the same onDismiss as the close icon, back press and outside tap, so
            // the caller cannot tell these apart.
            SecondaryButton(
                text = "Bekor qilish",
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isSubmitting,
            )
            Spacer(Modifier.height(Spacing.s2))
            // The enabled state comes entirely from canSubmit, which is computed outside this
            // file; loading follows isSubmitting. Unlike the cancel button, no width modifier is
            // passed here.
            PrimaryButton(
                text = "Saqlash",
                onClick = onSubmit,
                enabled = state.canSubmit,
                loading = state.isSubmitting,
            )
        }
    }
}

/**
 * Builds the title row with the close button, then a one- or two-line caption naming the order and
 * stage.
 */
@Composable
private fun DialogHeader(orderName: String, stageName: String?, onDismiss: () -> Unit, enabled: Boolean) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Lucide.User, contentDescription = null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.primary600)
            Spacer(Modifier.width(Spacing.s2))
            Text(
                text = "Xodimni tanlash",
                style = AppType.h3Mobile,
                color = Palette.textStrong,
                modifier = Modifier.weight(1f),
            )
            // clip comes before clickable so the press ripple is circular, and padding comes after
            // it so the touch target extends beyond the small icon.
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable(enabled = enabled, onClick = onDismiss)
                    .padding(Spacing.s2),
            ) {
                Icon(Lucide.X, contentDescription = "Yopish", modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
            }
        }
        // The caption below joins the parts with " - ". For example, order "A12" with stage
        // "Tikuv" gives "A12 - Tikuv", and a blank order with that stage gives just "Tikuv". Only
        // a null stage is dropped; a blank, non-null stage still adds a trailing separator.
        Spacer(Modifier.height(Spacing.s1))
        // Buyurtma va jarayon nomi; bo'sh buyurtma nomi tashlab ketiladi, ko'pi bilan ikki qator.
        Text(
            text = listOf(orderName.ifBlank { null }, stageName).filterNotNull().joinToString(" - "),
            style = AppType.caption,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Looks like a selected EmployeeRow but cannot be tapped, and shows a fixed caption instead of the
 * group and position subtitle.
 */
@Composable
private fun SelectedEmployeeRow(employee: Employee) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Palette.primary50)
            .border(Sizing.borderWidth, Palette.primary200, RoundedCornerShape(Radius.xxl))
            .padding(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EmployeeAvatar(employee)
        Spacer(Modifier.width(Spacing.s3))
        Column(Modifier.weight(1f)) {
            Text(text = employee.name, style = AppType.label, color = Palette.textStrong, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(text = "Tanlangan xodim", style = AppType.caption, color = Palette.primary700)
        }
        Spacer(Modifier.width(Spacing.s2))
        Icon(Lucide.CheckCheck, contentDescription = null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.primary600)
    }
}

/**
 * The branch order decides what appears. The spinner wins while isSearching is true, even for a
 * short query. Next, a trimmed query shorter than two characters shows the prompt even if results
 * still hold an older list; for example, " a " trims to length 1. Only then is an empty results
 * list reported as nothing found.
 */
@Composable
private fun SearchResults(state: FixDialogState, onEmployeeSelect: (Employee) -> Unit) {
    when {
        state.isSearching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(Sizing.iconMd), color = Palette.primary600, strokeWidth = 2.dp)
        }

        state.query.trim().length < 2 -> Hint(title = "Xodimlarni qidiring", subtitle = "Ism yoki familiyasini kiriting")

        state.results.isEmpty() -> Hint(title = "Xodim topilmadi", subtitle = "Boshqacha yozib ko'ring")

        else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(Spacing.s2)) {
            // Rows are keyed by id, so each id must appear only once in results, because
            // LazyColumn rejects duplicate keys. Selection is also matched by id, so a selected
            // employee is highlighted even when the results hold a different instance.
            items(state.results, key = { it.id }) { employee ->
                EmployeeRow(
                    employee = employee,
                    selected = employee.id == state.selected?.id,
                    onClick = { onEmployeeSelect(employee) },
                )
            }
        }
    }
}

/**
 * Background, border and the trailing check all depend on selected. The row stays clickable when
 * already selected, so tapping it again calls onEmployeeSelect again and the caller decides what
 * that means.
 */
@Composable
internal fun EmployeeRow(employee: Employee, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(if (selected) Palette.primary50 else Palette.surfaceCard)
            .border(
                Sizing.borderWidth,
                if (selected) Palette.primary200 else Palette.borderSubtle,
                RoundedCornerShape(Radius.xxl),
            )
            .clickable(onClick = onClick)
            .padding(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EmployeeAvatar(employee)
        Spacer(Modifier.width(Spacing.s3))
        Column(Modifier.weight(1f)) {
            Text(text = employee.name, style = AppType.label, color = Palette.textStrong, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // When both group and position are null, getSubtitle returns null and the row shows
            // only the name line.
            employee.getSubtitle()?.let {
                Text(text = it, style = AppType.caption, color = Palette.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        if (selected) {
            Spacer(Modifier.width(Spacing.s2))
            Icon(Lucide.CheckCheck, contentDescription = null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.primary600)
        }
    }
}

/**
 * Draws a 40 dp circle. A non-null avatarUrl is loaded to fill it and clipped to the circle; a
 * null one shows a generic user icon on the sunken background instead.
 */
@Composable
private fun EmployeeAvatar(employee: Employee) {
    Box(
        modifier = Modifier
            .size(AvatarSize)
            .clip(CircleShape)
            .background(Palette.surfaceSunken),
        contentAlignment = Alignment.Center,
    ) {
        val avatar = employee.avatarUrl
        if (avatar != null) AppAsyncImage(model = avatar, contentDescription = null, modifier = Modifier.fillMaxSize())
        else Icon(Lucide.User, contentDescription = null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.textMuted)
    }
}

/**
 * The same layout serves both the type-to-search prompt and the nothing-found message; only the
 * two strings change.
 */
@Composable
private fun Hint(title: String, subtitle: String) {
    Column(
        // Natijalar maydonining o'rtasida joylashadi.
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Lucide.User, contentDescription = null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textDisabled)
        Text(text = title, style = AppType.label, color = Palette.textMuted)
        Text(text = subtitle, style = AppType.caption, color = Palette.textPlaceholder, textAlign = TextAlign.Center)
    }
}

/**
 * The message is shown exactly as given, with no maxLines limit, so a long error wraps and makes
 * the dialog taller.
 */
@Composable
private fun SubmitError(message: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.md))
            .background(Palette.error50)
            .border(Sizing.borderWidth, Palette.error200, RoundedCornerShape(Radius.md))
            .padding(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Lucide.CircleAlert, contentDescription = null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.error600)
        Spacer(Modifier.width(Spacing.s2))
        Text(text = message, style = AppType.bodySmall, color = Palette.errorTextOnWhite)
    }
}

/**
 * "Guruh · Lavozim" qatori. Null qiymatlar tashlab ketiladi; ikkalasi ham null bo'lsa, null qaytadi.
 */
private fun Employee.getSubtitle(): String? =
    listOfNotNull(groupName, position).ifEmpty { null }?.joinToString(" · ")

/**
 * Used by the avatar in both the selected-employee row and each result row, so the two stay the
 * same size.
 */
private val AvatarSize = 40.dp

/**
 * With these limits the results area stays between 160 and 280 dp, so the dialog height changes
 * little when switching between spinner, hint and list.
 */
private val ResultsMinHeight = 160.dp
private val ResultsMaxHeight = 280.dp
