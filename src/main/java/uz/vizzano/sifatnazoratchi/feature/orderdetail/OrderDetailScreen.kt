package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private const val ExpandedArrowRotation = 180f
private const val StageColumns = 3
private val EarningsGradientStart = Color(0xFF12B37E)
private val EarningsGradientEnd = Color(0xFF0E9C86)
private val EarningsMutedText = Color(0xCCFFFFFF)
private val SelectedBorderWidth = 2.dp
private val StageNumberSize = 32.dp
private val StageCheckSize = 20.dp
private val StageCheckIconSize = 12.dp
private val EarningsSkeletonHeight = 100.dp
private val InfoSkeletonHeight = 220.dp
private val StagesSkeletonHeight = 180.dp

// Lays out the app bar and a lazy list of earnings, order info, stages and verdict items,
// and shows the good-confirmation dialog when it is open.
@Composable
fun OrderDetailScreen(
    state: OrderDetailUiState,
    onBack: () -> Unit,
    onStageSelect: (Int) -> Unit,
    onToggleInfo: () -> Unit,
    onRetry: () -> Unit,
    onDefectClick: () -> Unit,
    onGoodClick: () -> Unit,
    onGoodConfirm: () -> Unit,
    onGoodDismiss: () -> Unit,
) {
    // The dialog is driven only by isGoodDialogOpen. With no selected stage, it gets an empty
    // stage name.
    if (state.isGoodDialogOpen) {
        GoodConfirmDialog(
            stageName = state.selectedStage?.name.orEmpty(),
            marking = state.isMarkingGood,
            error = state.markGoodError,
            onConfirm = onGoodConfirm,
            onDismiss = onGoodDismiss,
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp),
    ) {
        DetailAppBar(onBack = onBack)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = Spacing.s4,
                end = Spacing.s4,
                bottom = Spacing.s8,
            ),
            verticalArrangement = Arrangement.spacedBy(Spacing.s4),
        ) {
            // A local val lets the null check below narrow detail inside the item lambdas.
            val detail = state.detail

            // Order matters: loading wins over error, and error wins over detail. If none applies,
            // the list is left empty below the app bar.
            when {
                state.isLoading -> {
                    // An empty keyed item, so the list shows nothing while loading.
                    item(key = "loading") {}
                }

                state.error != null -> {
                    item(key = "error") {
                        ErrorBlock(message = state.error, onRetry = onRetry)
                    }
                }

                detail != null -> {
                    // Fixed keys keep each card's item identity when the item set changes between
                    // states.
                    item(key = "earnings") {
                        EarningsCard(
                            earnedToday = detail.earnedToday,
                            earnedTotal = detail.earnedTotal,
                        )
                    }

                    item(key = "info") {
                        OrderInfoCard(
                            detail = detail,
                            expanded = state.isInfoExpanded,
                            onToggle = onToggleInfo,
                        )
                    }

                    // The stage picker and the verdict card appear together or not at all. An
                    // order with no stages shows neither.
                    if (detail.stages.isNotEmpty()) {
                        item(key = "stages") {
                            StagePicker(
                                stages = detail.stages,
                                selectedId = state.selectedStageId,
                                onSelect = onStageSelect,
                            )
                        }

                        // The selected stage may still be null here. Whether a verdict can be sent
                        // is decided by canSubmit.
                        item(key = "actions") {
                            VerdictCard(
                                stage = state.selectedStage,
                                canSubmit = state.canSubmit,
                                onDefect = onDefectClick,
                                onGood = onGoodClick,
                            )
                        }
                    } else {
                        item(key = "no_stages") {}
                    }
                }
            }
        }
    }
}
