/*
 * Shows the profile screen by collecting the view model's state and drawing a stack of layers in
 * one box: the refreshable profile content, the photo viewer, an optional weight dialog and the
 * edit screen. Each user action is passed to a view model method, and its effect comes back only
 * through the collected state. The profile and edit screens share one image picker. The host is
 * told whenever the viewer or the editor covers the whole screen.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.sifatnazoratchi.core.ui.components.AppPullToRefresh

@Composable
fun ProfileRoute(
    modifier: Modifier = Modifier,
    onFullScreenChange: (Boolean) -> Unit = {},
    onLogout: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The photo viewer and the edit screen cover the whole screen.
    val fullScreen = state.viewerIndex != null || state.editOpen
    // Runs again only when fullScreen changes. For example, opening the viewer sets viewerIndex to
    // a page and reports true once, and closing it reports false.
    LaunchedEffect(fullScreen) { onFullScreenChange(fullScreen) }
    // Resets the host's full-screen flag when this route leaves composition, so leaving while the
    // viewer is open does not leave the host in full-screen mode.
    DisposableEffect(Unit) {
        onDispose { onFullScreenChange(false) }
    }
    // A cancelled pick gives a null uri, which is ignored, and both launch sites ask for images
    // only.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> if (uri != null) viewModel.onAddPhoto(uri) }

    // While the viewer is open this handler is disabled, so a back press is not used to close the
    // section underneath.
    BackHandler(enabled = state.openSection != null && state.viewerIndex == null) {
        viewModel.onCloseSection()
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Refresh is disabled while a section is open, so a pull inside a section's content does
        // not reload the profile.
        AppPullToRefresh(
            refreshing = state.isRefreshing,
            onRefresh = viewModel::onRefresh,
            enabled = state.openSection == null,
        ) {
            ProfileScreen(
                state = state,
                onMonthSelect = viewModel::onMonthSelect,
                onOpenSection = viewModel::onOpenSection,
                onCloseSection = viewModel::onCloseSection,
                onHistoryTab = viewModel::onHistoryTabSelect,
                onWorkGrouping = viewModel::onWorkGroupingSelect,
                onToggleWorkGroup = viewModel::onToggleWorkGroup,
                onWeightClick = viewModel::onWeightDialogOpen,
                onLogout = onLogout,
                onOpenGallery = viewModel::onOpenViewer,
                onAddPhoto = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                onEditProfile = viewModel::onOpenEdit,
                onRetry = viewModel::onRetry,
            )
        }

        // Composed on every pass with the raw index rather than behind a check, so whether it
        // shows rests on the index it receives; editing is always allowed here.
        PhotoViewerScreen(
            photos = state.viewerPhotos,
            index = state.viewerIndex,
            onPageChange = viewModel::onViewerPage,
            onDismiss = viewModel::onCloseViewer,
            canEdit = true,
            busy = state.photoBusy,
            error = state.photoError,
            onSetPrimary = viewModel::onSetPrimaryPhoto,
            onDelete = viewModel::onDeletePhoto,
        )

        if (state.weightDialogOpen) {
            WeightDialog(
                current = state.weight,
                onDismiss = viewModel::onWeightDialogDismiss,
                onSave = { viewModel.onWeightSave(it) },
            )
        }

        // Drawn last in the box, so it sits above the content and the viewer, and it stays
        // composed while visible toggles it.
        ProfileEditScreen(
            profile = state.profile,
            visible = state.editOpen,
            photos = state.photos,
            busy = state.photoBusy,
            error = state.photoError,
            onAddPhoto = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            onSetPrimary = viewModel::onSetPrimaryPhoto,
            onDelete = viewModel::onDeletePhoto,
            onDismiss = viewModel::onCloseEdit,
        )
    }
}
