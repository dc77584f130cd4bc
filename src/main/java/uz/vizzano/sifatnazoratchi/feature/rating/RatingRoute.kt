/*
 * Shows the rating screen inside pull-to-refresh, with a contact profile drawn over it, all driven
 * by one state flow from the view model. It also tells the parent whether a profile is open, so
 * the parent can switch to full screen.
 */
package uz.vizzano.sifatnazoratchi.feature.rating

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
import uz.vizzano.sifatnazoratchi.feature.chat.ContactProfileScreen

@Composable
fun RatingRoute(
    currentEmployeeId: Int?,
    modifier: Modifier = Modifier,
    onFullScreenChange: (Boolean) -> Unit = {},
    viewModel: RatingViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val profileOpen = state.profile != null

    // Keyed on the open flag, so the parent is told on first composition and again only when a
    // profile opens or closes.
    LaunchedEffect(profileOpen) { onFullScreenChange(profileOpen) }
    // Resets the parent to false when this route leaves composition, so leaving with a profile
    // open does not keep the parent in full screen.
    DisposableEffect(Unit) { onDispose { onFullScreenChange(false) } }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AppPullToRefresh(
            refreshing = state.isRefreshing,
            onRefresh = viewModel::onRefresh,
        ) {
            RatingScreen(
                state = state,
                currentEmployeeId = currentEmployeeId,
                onDateSelect = viewModel::onDateSelect,
                onToggleExpand = viewModel::onToggleExpand,
                onProfileOpen = viewModel::onProfileOpen,
                onRetry = viewModel::onRetry,
            )
        }
        // Placed last in the Box so it draws above the refreshable list.
        ContactProfileScreen(
            profile = state.profile,
            onDismiss = viewModel::onProfileDismiss,
            isLoading = state.isProfileLoading,
        )
    }
}
