package uz.vizzano.sifatnazoratchi.feature.defects

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.sifatnazoratchi.core.ui.components.AppPullToRefresh
import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.ui.theme.Palette

/** The list view shifts by a quarter of its width while the detail page slides over it. */
private const val DetailParallaxDivisor = 4

@Composable
fun DefectsRoute(onFullScreenChange: (Boolean) -> Unit, modifier: Modifier = Modifier, viewModel: DefectsViewModel = hiltViewModel()) {
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Which defect, by id, is open in the full-screen detail page (null = list view).
    // Kept above the AnimatedContent so it is resolved again against each reloaded list.
    var openDefectId by remember { mutableStateOf<Int?>(null) }
    // Defect whose photo is shown in the full-screen image viewer (null = no viewer).
    var viewerDefect by remember { mutableStateOf<Defect?>(null) }
    // In-app feedback: the VM reports outcomes as a one-off [DefectsUiState.message]. Surface
    // it as a short Toast, then clear it so it can re-fire.
    LaunchedEffect(uiState.message) {
        uiState.message?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.onMessageShown()
        }
    }
    // Complete-defect dialog — confirm "to whom it was fixed" with a name-search, then mark
    // it fixed.
    uiState.fixDialog?.let { dialog ->
        DefectFixDialog(
            state = dialog,
            onQueryChange = viewModel::onFixQueryChange,
            onEmployeeSelect = viewModel::onFixEmployeeSelect,
            onSubmit = viewModel::onFixSubmit,
            onDismiss = viewModel::onFixDismiss,
        )
    }
    // A target without an imageUrl shows no viewer.
    viewerDefect?.let { target ->
        // Defect photo — full-screen, closable, rendered above the detail view.
        target.imageUrl?.let { imageUrl ->
            DefectImageViewer(
                imageUrl = imageUrl,
                orderName = target.orderName,
                onDismiss = { viewerDefect = null },
            )
        }
    }
    // The unfixed list is searched first, so an id present in both lists resolves to its unfixed
    // entry. An id found in neither list yields null.
    val openDefect = openDefectId?.let { id ->
        (uiState.unfixed.items.firstOrNull { it.id == id } ?: uiState.fixed.items.firstOrNull { it.id == id })
    }
    // Keyed on the resolved defect too, so a reload that drops the open id closes the detail page.
    LaunchedEffect(openDefectId, openDefect) {
        // The open defect may have disappeared after a reload — close the detail view.
        if (openDefectId != null && openDefect == null) openDefectId = null
    }
    // Tell the host whether the detail page covers the screen; reset when leaving.
    val isDetailOpen = openDefect != null
    DisposableEffect(isDetailOpen) {
        onFullScreenChange(isDetailOpen)
        // This runs before each re-run with a new value and when the route leaves composition, so
        // the host never stays stuck in full-screen mode.
        onDispose { onFullScreenChange(false) }
    }
    // Full-screen forward transition: list ⇄ defect detail (slide in / away).
    AnimatedContent(
        targetState = openDefect,
        modifier = modifier,
        transitionSpec = {
            if (targetState != null) {
                // Opening: the detail page enters from a full width to the right while the list
                // drifts left by a quarter. With a 400 px width the list ends at -100 px. The 200
                // ms durations match so both halves finish together. Because contentKey is the id,
                // a reload that changes the open defect's fields swaps content without sliding.
                slideInHorizontally(tween(200)) { it } togetherWith
                    slideOutHorizontally(tween(200)) { -it / DetailParallaxDivisor }
            } else {
                // Closing mirrors the opening: the list returns from a quarter width to the left
                // (-100 px at 400 px) and the detail page leaves to the right.
                slideInHorizontally(tween(200)) { -it / DetailParallaxDivisor } togetherWith
                    slideOutHorizontally(tween(200)) { it }
            }.using(SizeTransform(clip = false))
        },
        label = "defectDetailTransition",
        contentKey = { defect -> defect?.id },
    ) { target ->
        if (target != null) {
            // Back closes the detail view, returning to the defects list.
            BackHandler { openDefectId = null }
            Box(
                modifier = Modifier.fillMaxSize().background(Palette.surfaceApp),
                contentAlignment = Alignment.TopStart,
            ) {
                // This is the target captured by AnimatedContent. During the closing slide it
                // still holds the defect being left, not null.
                DefectDetailScreen(
                    defect = target,
                    onBack = { openDefectId = null },
                    onImageClick = { viewerDefect = target },
                    onFixClick = { viewModel.onFixClick(target) },
                )
            }
        } else {
            AppPullToRefresh(
                refreshing = uiState.isRefreshing,
                onRefresh = viewModel::onRefresh,
            ) {
                DefectsScreen(
                    state = uiState,
                    onFilterSelect = viewModel::onFilterSelect,
                    onQueryChange = viewModel::onQueryChange,
                    onRetry = viewModel::onRetry,
                    onLoadMore = viewModel::onLoadMore,
                    onFixClick = viewModel::onFixClick,
                    onDefectClick = { defect -> openDefectId = defect.id },
                )
            }
        }
    }
}
