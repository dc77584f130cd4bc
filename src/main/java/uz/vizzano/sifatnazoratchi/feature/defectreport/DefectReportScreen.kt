/*
 * Renders the defect report form as a stateless Compose screen. Everything it shows comes from
 * DefectReportUiState plus the photo bitmap and stroke count passed in, and every user action goes
 * back out through a callback, so the caller owns all state changes. The layout is an app bar,
 * then a scrolling lazy list (photo, employee search or selected employee, optional comment,
 * submit error), then a submit bar pinned underneath. Search results are listed only while no
 * employee is selected, and the search and comment fields are disabled while isSubmitting is true.
 * The submit button needs both a photo and the state's canSubmit flag.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Camera
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.RotateCcw
import com.composables.icons.lucide.User
import com.composables.icons.lucide.X
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.domain.work.Employee
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
fun DefectReportScreen(
    state: DefectReportUiState,
    stageName: String,
    photo: ImageBitmap?,
    strokeCount: Int,
    onBack: () -> Unit,
    onTakePhoto: () -> Unit,
    onEditDrawing: () -> Unit,
    onQueryChange: (String) -> Unit,
    onEmployeeSelect: (Employee) -> Unit,
    onEmployeeClear: () -> Unit,
    onCommentChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // imePadding on the outer column lifts the whole screen, including the submit bar, above the
    // soft keyboard while a text field is focused.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Palette.surfaceApp)
                .imePadding()
    ) {
        DefectAppBar(stageName = stageName, onBack = onBack)

        // weight(1f) gives the list all height left after the app bar and submit bar, so the bar
        // stays fixed at the bottom and only the list scrolls. Each item has a stable string key
        // so Compose can tell the items apart when optional ones such as the results or the error
        // come and go.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = Spacing.s4, end = Spacing.s4, bottom = Spacing.s4),
            verticalArrangement = Arrangement.spacedBy(Spacing.s4),
        ) {
            item(key = "photo") {
                PhotoSection(photo, strokeCount, onTakePhoto, onEditDrawing)
            }
            item(key = "employee-field") {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.s3)) {
                    SectionLabel("Brak tikkan xodim")
                    EmployeeField(state, onQueryChange, onEmployeeClear)
                }
            }
            // Results show only while nothing is selected. Picking an employee therefore collapses
            // the list to the selected row, and clearing it brings the results back for the
            // current query.
            if (state.selectedEmployee == null) {
                employeeResults(state, onEmployeeSelect)
            }
            item(key = "comment-field") {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.s3)) {
                    SectionLabel("Izoh (majburiy emas)")
                    AppTextField(
                        value = state.comment,
                        onValueChange = onCommentChange,
                        placeholder = "Masalan: chok ochilgan",
                        enabled = !state.isSubmitting,
                    )
                }
            }
            // The error item is added only when submitError is non-null, so a null error leaves no
            // empty gap in the list.
            state.submitError?.let { error ->
                item(key = "submit-error") { ErrorText(error) }
            }
        }

        // hasPhoto is worked out from the bitmap here rather than read from the state, so the bar
        // reacts as soon as a photo is passed in.
        SubmitBar(state = state, hasPhoto = photo != null, onSubmit = onSubmit)
    }
}

@Composable
private fun DefectAppBar(
    stageName: String,
    onBack: () -> Unit,
) {
    // statusBarsPadding comes before the regular padding, so the bar first clears the system
    // status bar and then adds its own spacing.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clip comes before clickable so the touch ripple follows the round shape. The box uses a
        // touch-size token rather than the icon size, which keeps the tap target larger than the
        // arrow drawn inside it.
        Box(
            modifier =
                Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(RoundedCornerShape(Radius.full))
                    .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                modifier = Modifier.size(Sizing.iconLg),
                tint = Palette.textStrong,
            )
        }
        Spacer(Modifier.width(Spacing.s2))
        Column {
            Text(
                text = "Yaroqsiz deb belgilash",
                style = AppType.label,
                color = Palette.textStrong,
            )
            // The stage name is limited to one line with an ellipsis so a long name cannot push
            // the bar taller.
            Text(
                text = stageName,
                style = AppType.caption,
                color = Palette.textMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun PhotoSection(
    bitmap: ImageBitmap?,
    strokeCount: Int,
    onTakePhoto: () -> Unit,
    onEditDrawing: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s3)) {
        SectionLabel("Brak surati")
        // A null bitmap means no photo has been taken yet, and the placeholder becomes the only
        // way to start one. Once a bitmap exists, the preview offers both editing the drawing and
        // retaking.
        if (bitmap == null) {
            PhotoPlaceholder(onTakePhoto)
        } else {
            PhotoPreview(
                bitmap = bitmap,
                strokeCount = strokeCount,
                onEditDrawing = onEditDrawing,
                onRetake = onTakePhoto,
            )
        }
    }
}

private val PreviewThumbSize = 72.dp

@Composable
private fun PhotoPreview(
    bitmap: ImageBitmap,
    strokeCount: Int,
    onEditDrawing: () -> Unit,
    onRetake: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.xxl)
    // The whole card is clickable to open the drawing editor, and padding comes after clickable so
    // the padded edges also respond to taps.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Palette.surfaceCard)
                .border(Sizing.borderWidth, Palette.borderSubtle, shape)
                .clickable(onClick = onEditDrawing)
                .padding(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ContentScale.Crop fills the square thumbnail whatever the photo's aspect ratio, trimming
        // the overflow. The dark background shows only where the image does not cover.
        Image(
            bitmap = bitmap,
            contentDescription = "Brak surati",
            modifier =
                Modifier
                    .size(PreviewThumbSize)
                    .clip(RoundedCornerShape(Radius.lg))
                    .background(Palette.neutral950),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(Spacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            // The stroke count alone chooses the wording: zero gives the prompt to mark the spot,
            // and any positive count gives the already-marked wording.
            Text(
                text = if (strokeCount > 0) "Brak joyi belgilangan" else "Brak joyini belgilang",
                style = AppType.label,
                color = Palette.textStrong,
            )
            Spacer(Modifier.height(Spacing.s1))
            // For example, strokeCount 3 renders as "3 ta chiziq · o'zgartirish uchun bosing",
            // while 0 falls back to the plain tap-to-draw caption.
            Text(
                text =
                    if (strokeCount > 0) {
                        "$strokeCount ta chiziq · o'zgartirish uchun bosing"
                    } else {
                        "Chizish uchun bosing"
                    },
                style = AppType.caption,
                color = Palette.textMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(Spacing.s2))
        // This retake button sits inside the clickable card. A tap on it is handled by this inner
        // clickable and calls onRetake, which is the same onTakePhoto callback the placeholder
        // uses, instead of opening the drawing editor.
        Box(
            modifier =
                Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(CircleShape)
                    .clickable(onClick = onRetake),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.RotateCcw,
                contentDescription = "Qayta suratga olish",
                modifier = Modifier.size(Sizing.iconMd),
                tint = Palette.textMuted,
            )
        }
    }
}

private val PlaceholderHeight = 200.dp
private val PlaceholderIconBox = 64.dp

@Composable
private fun PhotoPlaceholder(onTakePhoto: () -> Unit) {
    val shape = RoundedCornerShape(Radius.xxl)
    // A fixed height keeps the empty photo slot at the same size whatever its content, and the
    // entire card is one tap target for taking the photo.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(PlaceholderHeight)
                .clip(shape)
                .background(Palette.surfaceCard)
                .border(Sizing.borderWidth, Palette.borderSubtle, shape)
                .clickable(onClick = onTakePhoto),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier
                    .size(PlaceholderIconBox)
                    .clip(CircleShape)
                    .background(Palette.primary50),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null because the label text below already names the action, so
            // the icon is decorative.
            Icon(
                imageVector = Lucide.Camera,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconLg),
                tint = Palette.primary600,
            )
        }
        Spacer(Modifier.height(Spacing.s3))
        Text(
            text = "Surat olish",
            style = AppType.label,
            color = Palette.textStrong,
        )
        Spacer(Modifier.height(Spacing.s1))
        Text(
            text = "Brak joyini suratga oling va ustiga chizing",
            style = AppType.bodySmall,
            color = Palette.textMuted,
        )
    }
}

@Composable
private fun EmployeeField(
    state: DefectReportUiState,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
) {
    val selected = state.selectedEmployee
    // A selected employee replaces the search field completely, and clearing the selection goes
    // through onClear rather than through the query.
    if (selected != null) {
        SelectedEmployeeRow(selected, onClear)
    } else {
        // The field's own clear button only empties the query through onQueryChange(""). It does
        // not touch the selection, which is handled by SelectedEmployeeRow.
        AppTextField(
            value = state.query,
            onValueChange = onQueryChange,
            placeholder = "Ism yoki ID bo'yicha qidirish",
            leadingIcon = Lucide.User,
            onClear = { onQueryChange("") },
            enabled = !state.isSubmitting,
        )
    }
}

@Composable
private fun SelectedEmployeeRow(
    employee: Employee,
    onClear: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.xxl)
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Palette.primary50)
                .border(Sizing.borderWidth, Palette.primary600, shape)
                .padding(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EmployeeAvatar(employee)
        Spacer(Modifier.width(Spacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = employee.name,
                style = AppType.label,
                color = Palette.textStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            employee.subtitle?.let { subtitle ->
                Text(
                    text = subtitle,
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Box(
            modifier =
                Modifier
                    .size(Sizing.controlSmTouch)
                    .clip(CircleShape)
                    .clickable(onClick = onClear),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.X,
                contentDescription = "Tanlovni bekor qilish",
                modifier = Modifier.size(Sizing.iconMd),
                tint = Palette.textMuted,
            )
        }
    }
}

/**
 * This adds exactly one keyed item for the search area, and the when branches are checked in
 * order. For example, if isSearching is true and searchError is also set, only the spinner shows.
 * An empty employee list shows the not-found text only when no search is running and there is no
 * error.
 */
private fun LazyListScope.employeeResults(
    state: DefectReportUiState,
    onSelect: (Employee) -> Unit,
) {
    when {
        state.isSearching ->
            item(key = "employee-loading") {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(Spacing.s8),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(Sizing.iconLg),
                        color = Palette.primary600,
                        strokeWidth = Sizing.borderWidthStrong,
                    )
                }
            }

        // The error branch comes before the emptiness check, so a failed search shows its message
        // instead of the not-found text.
        state.searchError != null ->
            item(key = "employee-error") { ErrorText(state.searchError) }

        state.employees.isEmpty() ->
            item(key = "employee-empty") {
                Text(
                    text = "Xodim topilmadi",
                    modifier = Modifier.fillMaxWidth(),
                    style = AppType.bodySmall,
                    color = Palette.textMuted,
                    textAlign = TextAlign.Center,
                )
            }

        else ->
            item(key = "employee-list") {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.s2)) {
                    for (employee in state.employees) {
                        // Each row's click callback captures its own employee, so onSelect
                        // receives the exact Employee that was tapped.
                        EmployeeRow(employee) { onSelect(employee) }
                    }
                }
            }
    }
}

@Composable
private fun EmployeeRow(
    employee: Employee,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.xxl)
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Palette.surfaceCard)
                .border(Sizing.borderWidth, Palette.borderSubtle, shape)
                .clickable(onClick = onClick)
                .padding(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EmployeeAvatar(employee)
        Spacer(Modifier.width(Spacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = employee.name,
                style = AppType.label,
                color = Palette.textStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            employee.subtitle?.let { subtitle ->
                Text(
                    text = subtitle,
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

private val AvatarSize = 44.dp

@Composable
private fun EmployeeAvatar(employee: Employee) {
    // The circular clip applies to whatever fills the box, so a remote avatar image is also cut to
    // a circle. The sunken background shows wherever the image does not cover.
    Box(
        modifier =
            Modifier
                .size(AvatarSize)
                .clip(CircleShape)
                .background(Palette.surfaceSunken),
        contentAlignment = Alignment.Center,
    ) {
        val avatarUrl = employee.avatarUrl
        // avatarUrl is copied into a local val first so the null check can smart-cast it. Without
        // a URL, a generic user icon stands in.
        if (avatarUrl != null) {
            AppAsyncImage(model = avatarUrl, contentDescription = null, modifier = Modifier.fillMaxSize())
        } else {
            Icon(
                imageVector = Lucide.User,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconMd),
                tint = Palette.textMuted,
            )
        }
    }
}

// Group and position joined with a middle dot; null when both are missing.
private val Employee.subtitle: String?
    get() = listOfNotNull(groupName, position).takeIf { it.isNotEmpty() }?.joinToString(" · ")

@Composable
private fun SubmitBar(
    state: DefectReportUiState,
    hasPhoto: Boolean,
    onSubmit: () -> Unit,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Palette.surfaceCard)
                .navigationBarsPadding()
                .padding(Spacing.s4),
    ) {
        // The button stays disabled without a photo even if canSubmit is true. While isSubmitting
        // is true it shows its loading state.
        PrimaryButton(
            text = "Yaroqsiz deb belgilash",
            onClick = onSubmit,
            enabled = hasPhoto && state.canSubmit,
            loading = state.isSubmitting,
        )
        // The branches are checked in order, so only one hint shows at a time. With neither a
        // photo nor an employee, only the photo hint appears. The employee hint appears once a
        // photo exists, and null means no hint row at all.
        val hint =
            when {
                !hasPhoto -> "Avval brak suratini oling"
                state.selectedEmployee == null -> "Brak tikkan xodimni tanlang"
                else -> null
            }
        // The spacer is inside the let block, so no extra gap is added when there is no hint.
        hint?.let {
            Spacer(Modifier.height(Spacing.s2))
            Text(
                text = it,
                style = AppType.caption,
                color = Palette.textMuted,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        style = AppType.label,
        color = Palette.textStrong,
    )
}

@Composable
private fun ErrorText(message: String) {
    // The vertical padding separates the message from the list items around it, on top of the
    // spacing those lists already give.
    Text(
        text = message,
        style = AppType.bodySmall,
        color = Palette.error600,
        modifier = Modifier.padding(vertical = Spacing.s2),
    )
}
