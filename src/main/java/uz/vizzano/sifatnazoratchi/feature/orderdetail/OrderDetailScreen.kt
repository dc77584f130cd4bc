/*
 * Renders the quality-control order detail screen as a stateless Compose layout: everything it
 * shows comes from OrderDetailUiState, and every user action goes back out through a callback. The
 * state picks one of three list bodies: a loading skeleton, an error with retry, or the loaded
 * detail. The loaded body shows an earnings card, an order info card that expands and collapses, a
 * three-column stage grid and two verdict buttons. A stage tap reports the stage's tarificationId
 * through onStageSelect, and the good button's confirmation dialog is shown whenever the state
 * says it is open. The only local state is the animated chevron angle.
 */
package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.TriangleAlert
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.ui.components.PrimaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetail
import uz.vizzano.sifatnazoratchi.domain.work.QcStageDetail
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Chevron angle in degrees when the info card is expanded; OrderInfoCard animates between 0 and
 * this value.
 */
private const val ExpandedArrowRotation = 180f
/**
 * Stage cards per grid row. StagePicker also uses it to number the cards and to count the filler
 * spacers, so changing it changes the layout but not the numbering order.
 */
private const val StageColumns = 3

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
    // Dialog opens in its own window, so it appears above the screen even though it is composed
    // before the Column. With no selected stage the name becomes an empty string, and
    // GoodConfirmDialogContent then shows its generic sentence.
    if (state.isGoodDialogOpen) {
        GoodConfirmDialog(
            stageName = state.selectedStage?.name.orEmpty(),
            isSubmitting = state.isMarkingGood,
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

        // The list has no top padding because the app bar already sits above it and brings its own
        // vertical padding.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = Spacing.s4,
                end = Spacing.s4,
                bottom = Spacing.s8,
            ),
            verticalArrangement = Arrangement.spacedBy(Spacing.s4),
        ) {
            // Reading detail once into a local lets the null check below smart-cast it, so the
            // item lambdas can use it as non-null.
            val detail = state.detail

            // Branch order sets priority: loading beats error, and error beats detail. With
            // isLoading true and an error set, the skeleton still shows. If all three are false or
            // null, the list is empty.
            when {
                state.isLoading -> {
                    // The skeleton content is the shared singleton lambda.
                    item(key = "loading", content = ComposableSingletonsOrderDetailScreenKt.loadingItem)
                }

                state.error != null -> {
                    item(key = "error") {
                        ErrorBlock(message = state.error, onRetry = onRetry)
                    }
                }

                // Each item has a fixed string key, so LazyColumn keeps its per-item state, such
                // as the info card animation, across recompositions.
                detail != null -> {
                    item(key = "earnings") {
                        EarningsCard(
                            today = detail.earnedToday,
                            total = detail.earnedTotal,
                        )
                    }

                    item(key = "info") {
                        OrderInfoCard(
                            detail = detail,
                            expanded = state.isInfoExpanded,
                            onToggle = onToggleInfo,
                        )
                    }

                    // With an empty stage list, both the picker and the verdict card are replaced
                    // by the warning item, so no verdict can be given for such an order.
                    if (detail.stages.isNotEmpty()) {
                        item(key = "stages") {
                            StagePicker(
                                stages = detail.stages,
                                selectedId = state.selectedStageId,
                                onSelect = onStageSelect,
                            )
                        }

                        // selectedStage may be null here. VerdictCard then shows zero counts, and
                        // canSubmit alone decides whether the buttons react.
                        item(key = "actions") {
                            VerdictCard(
                                stage = state.selectedStage,
                                enabled = state.canSubmit,
                                onDefectClick = onDefectClick,
                                onGoodClick = onGoodClick,
                            )
                        }
                    } else {
                        item(key = "no_stages", content = ComposableSingletonsOrderDetailScreenKt.noStagesItem)
                    }
                }
            }
        }
    }
}

// Top app bar of the order detail screen: a back arrow button inside a row that sits
// below the status bar.
@Composable
private fun DetailAppBar(onBack: () -> Unit) {
    // statusBarsPadding comes before the inner padding, so the bar first clears the system status
    // bar and then adds its own spacing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box is sized to the touch-target size and clipped to a full radius before clickable,
        // so the tap ripple is circular and fills the whole target.
        Box(
            modifier = Modifier
                .size(Sizing.controlMdTouch)
                .clip(RoundedCornerShape(Radius.full))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            // The content description is the label that accessibility services read for the back
            // button.
            Icon(Lucide.ArrowLeft, contentDescription = "Orqaga", Modifier.size(Sizing.iconLg), tint = Palette.textStrong)
        }
    }
}

// Earnings card colours: gradient ends and the muted caption text.
private val EarningsGradientStart = Color(0xFF12B37E)
private val EarningsGradientEnd = Color(0xFF0E9C86)
private val EarningsMutedText = Color(0xCCFFFFFF)

/**
 * Today's earnings appear large on the left and the total balance small on the right; both amounts
 * go through formatSom and get a "so'm" unit.
 */
@Composable
private fun EarningsCard(today: Double, total: Double) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Brush.horizontalGradient(listOf(EarningsGradientStart, EarningsGradientEnd)))
            .padding(Spacing.s5),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column {
                Text("Bugun", style = AppType.label, color = Palette.textOnColor)
                Spacer(Modifier.height(Spacing.s1))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(formatSom(today), style = AppType.kpiMobile, color = Palette.textOnColor)
                    Spacer(Modifier.width(Spacing.s1))
                    // The row aligns its children to the bottom, so the small unit text sits at
                    // the foot of the large figure, and the bottom padding lifts it slightly.
                    Text("so'm", style = AppType.bodySmall, color = Palette.textOnColor, modifier = Modifier.padding(bottom = Spacing.s1))
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("Umumiy balans", style = AppType.caption, color = EarningsMutedText)
                Spacer(Modifier.height(Spacing.s1))
                Text("${formatSom(total)} so'm", style = AppType.label, color = Palette.textOnColor)
            }
        }
    }
}

/**
 * Expansion is owned by the caller: the header only calls onToggle, and the card redraws from the
 * expanded flag it is given.
 */
@Composable
private fun OrderInfoCard(
    detail: OrderDetail,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.xxl)
    // Every time expanded flips, the chevron angle animates over 200 ms toward 180 or back to 0.
    val arrowRotation by animateFloatAsState(
        targetValue = if (expanded) ExpandedArrowRotation else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "infoArrow",
    )

    // The clip comes before the background and the border so that both follow the rounded shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape),
    ) {
        // Clickable header — tap anywhere to expand/collapse
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(Spacing.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left: order name + optional submodel name
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = detail.orderName,
                    style = AppType.label,
                    color = Palette.textStrong,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The submodel line and its spacer appear only when submodelName is non-null, so a
                // card without a submodel has no gap.
                detail.submodelName?.let { sub ->
                    Spacer(modifier = Modifier.height(Spacing.s1))
                    Text(
                        text = sub,
                        style = AppType.bodySmall,
                        color = Palette.primary600,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            Spacer(modifier = Modifier.width(Spacing.s2))

            // Chevron — rotates when expanded
            Icon(
                imageVector = Lucide.ChevronDown,
                contentDescription = if (expanded) "Yopish" else "Ochish",
                tint = Palette.textMuted,
                modifier = Modifier
                    .size(Sizing.iconMd)
                    .rotate(arrowRotation),
            )
        }

        // Expandable body
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier.padding(
                    start = Spacing.s4,
                    end = Spacing.s4,
                    bottom = Spacing.s4,
                ),
                verticalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                // A blank status shows as a dash through statusLabelOrDash instead of an empty
                // value.
                InfoRow(label = "Status:", value = detail.statusLabelOrDash)
                InfoRow(label = "Miqdori:", value = formatQuantity(detail.quantity))
                // The model row is left out entirely when modelName is null, rather than shown
                // with an empty value.
                detail.modelName?.let { modelName ->
                    InfoRow(label = "Model:", value = modelName)
                }
            }
        }
    }
}

/** Bosqich tanlash paneli. */
@Composable
private fun StagePicker(
  stages: List<QcStageDetail>,
  selectedId: Int?,
  onSelect: (Int) -> Unit,
) {
  // The whole picker sits on a tinted, rounded panel; its title row and the stage rows are spaced
  // by spacedBy.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(Radius.xxl))
      .background(Palette.primary50)
      .padding(Spacing.s4),
    verticalArrangement = Arrangement.spacedBy(Spacing.s3),
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Icon(Lucide.CircleCheck, contentDescription = null, tint = Palette.primary600, modifier = Modifier.size(Sizing.iconMd))
      Spacer(Modifier.width(Spacing.s2))
      Text("OTK turini tanlang", style = AppType.label, color = Palette.textStrong)
    }
    // 3 ustun — har bosqich bitta tap bilan tanlanadi
    val rows = stages.chunked(StageColumns)
    // chunked splits the stages into rows of StageColumns. For example, 7 stages give rows of 3, 3
    // and 1, and the last row gets two filler spacers.
    rows.forEachIndexed { rowIndex, rowItems ->
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.Top,
      ) {
        rowItems.forEachIndexed { columnIndex, detail ->
          val number = rowIndex * StageColumns + columnIndex + 1
          // Selection is matched by tarificationId, and a null selectedId marks no card. If two
          // stages share an id, both cards are highlighted.
          val selected = selectedId != null && detail.tarificationId == selectedId
          // weight(1f) gives every card, and every filler spacer, an equal share of the row width.
          StageCard(
            detail,
            number,
            selected,
            { onSelect(detail.tarificationId) },
            Modifier.weight(1f),
          )
        }
        // songgi qator 3 tadan kam bo'lsa — bo'sh joy to'ldirib, ustunlar bir xil keng qolsin
        repeat(StageColumns - rowItems.size) { Spacer(Modifier.weight(1f)) }
      }
    }
  }
}

// --- Selection styling ---

private val SelectedBorderWidth = 2.dp

// --- Stage card ---

private val StageNumberSize = 32.dp
/**
 * Diameter of the round check badge drawn on a selected card.
 */
private val StageCheckSize = 20.dp
private val StageCheckIconSize = 12.dp

/**
 * Compact stage card. Numbered badge + name + unit price.
 * Selection paints the card primary + a check badge.
 */
@Composable
private fun StageCard(
    detail: QcStageDetail,
    number: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer Box exists so the check badge can sit over the card's top-end corner on top of the
    // Column.
    val shape = RoundedCornerShape(Radius.md)
    Box(modifier = modifier) {
        // A selected card gets a tinted background and a thicker primary border. clickable comes
        // before padding, so the whole card, padding included, takes the tap.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(if (selected) Palette.primary50 else Palette.surfaceCard)
                .border(
                    width = if (selected) SelectedBorderWidth else Sizing.borderWidth,
                    color = if (selected) Palette.primary600 else Palette.borderSubtle,
                    shape = shape,
                )
                .clickable(onClick = onClick)
                .padding(horizontal = Spacing.s2, vertical = Spacing.s3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Numbered badge.
            Box(
                modifier = Modifier
                    .size(StageNumberSize)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(if (selected) Palette.primary100 else Palette.surfaceSunken),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = number.toString(),
                    color = if (selected) Palette.primary700 else Palette.textMuted,
                    style = AppType.label,
                )
            }
            Spacer(modifier = Modifier.height(Spacing.s2))
            // Stage name — at most two lines, ellipsized beyond that.
            Text(
                text = detail.name,
                color = if (selected) Palette.primary700 else Palette.textPrimary,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppType.caption,
            )
            Spacer(modifier = Modifier.height(Spacing.s1))
            Text(
                text = "${formatSom(detail.unitPrice)} so'm",
                color = if (selected) Palette.primary600 else Palette.textMuted,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = AppType.caption,
            )
        }
        // The badge is composed after the Column inside the Box, so it draws on top of the card
        // instead of pushing its content aside.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(StageCheckSize)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(Palette.primary600),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Lucide.Check,
                    contentDescription = null,
                    modifier = Modifier.size(StageCheckIconSize),
                    tint = Palette.textOnColor,
                )
            }
        }
    }
}

/**
 * Two equal-width buttons share one enabled flag. Their counts come from the selected stage and
 * fall back to 0 when no stage is selected.
 */
@Composable
private fun VerdictCard(
    stage: QcStageDetail?,
    enabled: Boolean,
    onDefectClick: () -> Unit,
    onGoodClick: () -> Unit
) {
    val shape = RoundedCornerShape(Radius.xxl)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .padding(Spacing.s4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
        verticalAlignment = Alignment.Top,
    ) {
        // The defect button shows the stage's failCount and calls onDefectClick; the good button
        // below it shows goodCount and calls onGoodClick.
        VerdictButton(
            icon = Lucide.CircleX,
            count = stage?.failCount ?: 0,
            label = "Yaroqsiz",
            contentColor = Palette.error600,
            background = Palette.error50,
            enabled = enabled,
            onClick = onDefectClick,
            modifier = Modifier.weight(1f),
        )
        VerdictButton(
            icon = Lucide.CircleCheck,
            count = stage?.goodCount ?: 0,
            label = "Sifatli",
            contentColor = Palette.success600,
            background = Palette.success50,
            enabled = enabled,
            onClick = onGoodClick,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun VerdictButton(
    icon: ImageVector,
    count: Int,
    label: String,
    contentColor: Color,
    background: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable gets the enabled flag, so a disabled button ignores taps. Its colours are the same
    // either way.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.lg))
            .background(background)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = Spacing.s5),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXl),
            tint = contentColor,
        )
        Spacer(Modifier.height(Spacing.s2))
        // The count goes through formatQuantity, the same formatter the info card uses for order
        // quantity.
        Text(
            text = formatQuantity(count),
            color = contentColor,
            style = AppType.kpiMobile,
        )
        Spacer(Modifier.height(Spacing.s1))
        Text(
            text = label,
            color = contentColor,
            style = AppType.bodySmall,
        )
    }
}

@Composable
private fun GoodConfirmDialog(
    stageName: String,
    isSubmitting: Boolean,
    error: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A back press or a tap outside the dialog is routed to onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        // The arguments are passed by position, and the order differs from this function's own
        // parameters: error comes before the submitting flag, and isSubmitting arrives as
        // isSaving. Keep that in mind when reordering either signature.
        GoodConfirmDialogContent(stageName, error, isSubmitting, onDismiss, onConfirm)
    }
}

/**
 * Skeleton placeholder heights, used by LoadingBlock.
 */
private val InfoSkeletonHeight = 220.dp
private val StagesSkeletonHeight = 180.dp
private val EarningsSkeletonHeight = 100.dp

/* -------------------------------- Ilovacha holatlari -------------------------------- */

/** Yuklanayotgan holat — bog‘liq shimmer qatlamlar. */
@Composable
internal fun LoadingBlock() {
    // The placeholders are stacked in the same order as the loaded content (earnings, info,
    // stages) and spaced the same way as the list.
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s4)) {
        ShimmerBox(Modifier.fillMaxWidth(), EarningsSkeletonHeight, Radius.xxl)
        ShimmerBox(Modifier.fillMaxWidth(), InfoSkeletonHeight, Radius.xxl)
        ShimmerBox(Modifier.fillMaxWidth(), StagesSkeletonHeight, Radius.xxl)
    }
}

/** Xato holati va qayta urinish. */
@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    // The error message sits centred above a retry button that calls onRetry; the large vertical
    // padding pushes the block away from the app bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s10),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, style = AppType.body, color = Palette.textPrimary)
        Spacer(Modifier.height(Spacing.s4))
        SecondaryButton(text = "Qayta urinish", onClick = onRetry)
    }
}

// Labelled value card: muted label above a value of at most two lines.
@Composable
private fun InfoRow(label: String, value: String) {
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(Radius.md))
                .background(Palette.surfaceApp)
                .padding(Spacing.s3),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(label, color = Palette.textMuted, style = AppType.bodySmall)
        Spacer(Modifier.height(Spacing.s1))
        // Long values are cut to two lines with an ellipsis, so a long value cannot stretch the
        // info card without limit.
        Text(
            value,
            color = Palette.textStrong,
            style = AppType.body,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

// Status label, or a dash when it is blank.
private val OrderDetail.statusLabelOrDash: String
    get() = statusLabel.takeIf { it.isNotBlank() } ?: "—"

/** Sifatli deb tasdiqlash dialogi. */
@Composable
private fun GoodConfirmDialogContent(
    stageName: String,
    error: String?,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The dialog body draws its own rounded card background, because the Dialog shown here does
    // not give one.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Palette.surfaceCard)
            .padding(Spacing.s5),
    ) {
        Text("Sifatli deb belgilansinmi?", style = AppType.h3Mobile, color = Palette.textStrong)
        Spacer(Modifier.height(Spacing.s2))
        // A blank stage name gives the generic sentence; otherwise the name is quoted inside the
        // message.
        Text(
            text = if (stageName.isBlank()) {
                "Bitta dona sifatli deb yoziladi."
            } else {
                "\"$stageName\" bosqichi bo'yicha bitta dona sifatli deb yoziladi."
            },
            style = AppType.body,
            color = Palette.textMuted,
        )
        // The error line and its spacer appear only when an error is present, between the message
        // and the buttons.
        if (error != null) {
            Spacer(Modifier.height(Spacing.s3))
            Text(error, style = AppType.bodySmall, color = Palette.error600)
        }
        Spacer(Modifier.height(Spacing.s5))
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s2), modifier = Modifier.fillMaxWidth()) {
            // Cancel is disabled while saving, so the dialog cannot be closed from this button
            // mid-request.
            SecondaryButton(
                text = "Bekor qilish",
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
                enabled = !isSaving,
            )
            // The confirm button receives the saving flag as its loading state.
            PrimaryButton(
                text = "Ha",
                onClick = onConfirm,
                modifier = Modifier.weight(1f),
                loading = isSaving,
            )
        }
    }
}

/**
 * The warning that replaces both the stage picker and the verdict card when the order has no
 * stages. It says that tarification must be added to the order before quality control can start.
 */
@Composable
internal fun NoStagesWarning() {
    val shape = RoundedCornerShape(Radius.xxl)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.warning50)
            .border(Sizing.borderWidth, Palette.warning200, shape)
            .padding(Spacing.s4),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = Lucide.TriangleAlert,
            contentDescription = null,
            tint = Palette.warning600,
            modifier = Modifier.size(Sizing.iconMd),
        )
        Spacer(Modifier.width(Spacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            Text("OTK bosqichlari yo'q", style = AppType.label, color = Palette.warning800)
            Spacer(Modifier.height(Spacing.s1))
            Text(
                text = "Bu buyurtma uchun tekshiriladigan bosqichlar belgilanmagan. " +
                    "Sifat nazoratini boshlash uchun buyurtmaga tarifikatsiya qo'shilishi kerak.",
                style = AppType.bodySmall,
                color = Palette.warning700,
            )
        }
    }
}
