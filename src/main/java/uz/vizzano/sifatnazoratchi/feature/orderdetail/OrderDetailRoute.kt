/*
 * Shows one order's details, backed by a view model that is keyed per order, and switches to a
 * defect report flow while a stage is being reported. The local `stage` value chooses what is
 * drawn: when it is null, the detail screen appears inside pull-to-refresh. Closing the report
 * clears it, and a finished report also tells the view model.
 */
package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.sifatnazoratchi.core.ui.components.AppPullToRefresh
import uz.vizzano.sifatnazoratchi.feature.defectreport.DefectReportRoute

@Composable
fun OrderDetailRoute(
    orderId: Int,
    onBack: () -> Unit,
    viewModel: OrderDetailViewModel = hiltViewModel(key = "orderDetail-$orderId")
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Restarts loading only when orderId changes, not on every recomposition.
    LaunchedEffect(orderId) { viewModel.start(orderId) }

    // A plain remember keeps this across recompositions but not across a configuration change.
    var stage by remember { mutableStateOf<ReportingStage?>(null) }
    stage?.let { s ->
        // Back swipe must close the defect flow, not leave the order detail.
        BackHandler(enabled = true) { stage = null }
        DefectReportRoute(
            orderId = orderId,
            stageTarificationId = s.tarificationId,
            stageName = s.name,
            onBack = { stage = null },
            onReported = { stage = null; viewModel.onDefectReported() }
        )
        // Returning here keeps the detail screen from drawing underneath the report flow.
        return
    }
    AppPullToRefresh(refreshing = state.isRefreshing, onRefresh = viewModel::onRefresh) {
    OrderDetailScreen(
        state = state,
        onBack = onBack,
        onStageSelect = viewModel::onStageSelect,
        onToggleInfo = viewModel::onToggleInfo,
        onRetry = viewModel::onRetry,
        onDefectClick = {
            state.selectedStage?.let { st ->
                stage = ReportingStage(st.tarificationId, st.name)
            }
        },
        onGoodClick = viewModel::onGoodClick,
        onGoodConfirm = viewModel::onGoodConfirm,
        onGoodDismiss = viewModel::onGoodDismiss
    )
    }
}
