/*
 * Renders the home tab as one LazyColumn: an earnings card, a header with an order count, a search
 * field, and then one of a loading skeleton, an error block, one of two messages, or the order
 * cards. HomeRoute collects HomeViewModel.state and passes it down. It wires pull-to-refresh,
 * query edits, retry and order taps back to the view model or the caller as callbacks, so the
 * composables below keep no state of their own. The LazyListState comes from the caller rather
 * than being created here, so the scroll position lives outside this screen. OrderCard,
 * LoadingBlock and MessageBlock are internal and so visible elsewhere in the module. The skeleton
 * constants follow the real card's line heights and text widths.
 */
package uz.vizzano.sifatnazoratchi.feature.home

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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Package
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.Wallet
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.ui.components.AppPullToRefresh
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.core.ui.components.ProgressRing
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.core.ui.components.shimmerBackgroundOnDark
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser
import uz.vizzano.sifatnazoratchi.domain.work.OrderStatus
import uz.vizzano.sifatnazoratchi.domain.work.QcStage
import uz.vizzano.sifatnazoratchi.domain.work.WorkOrder
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * The Float sizes are fractions passed to fillMaxWidth, so 0.35f makes a shimmer bar 35% of the
 * maximum width its parent offers at that point.
 */
private const val SkeletonCardCount = 3
private const val SkeletonOrderIdWidth = 0.35f
private const val SkeletonSubmodelWidth = 0.55f
private const val SkeletonModelWidth = 0.4f
private const val SkeletonLabelNameWidth = 0.18f
private const val SkeletonValueNameWidth = 0.6f
private const val SkeletonLabelQuantityWidth = 0.3f
private const val SkeletonValueQuantityWidth = 0.35f
/**
 * StageGrid puts this many stages in each row, so chunking five stages gives rows of 2, 2 and 1.
 */
private const val StageColumns = 2
/**
 * The chip placeholder has a fixed width because the real chip sizes itself to its label text.
 */
private val SkeletonStatusChipWidth = 116.dp

// `EarningsCard` ranglari.
private val CardBackground = Palette.neutral950
private val CardLabelColor = Color(0xFF9BA1AF)
private val CardIconBackground = Color(0xFF2A2E38)
private val BrandYellow = Color(0xFFF5C518)

// `StatusChip` fon ranglari.
private val StatusTailoringBg = Color(0xFF2F80ED)
/**
 * StatusChip reuses these backgrounds for several statuses: Pending and Cutting share
 * StatusPendingBg, and Tailored and Tailoring share StatusTailoringBg.
 */
private val StatusPendingBg = Color(0xFFE8590C)

/**
 * These skeleton bar heights are named after the text styles of the card lines they replace. The
 * status chip placeholder adds Spacing.s4 to LabelLineHeight, which matches the real chip's
 * vertical padding of Spacing.s2 on each side.
 */
private val LabelLineHeight = 18.dp
private val BodyLineHeight = 22.dp
private val H3MobileLineHeight = 24.dp

/**
 * Defaults the view model to hiltViewModel(), which is scoped to the nearest ViewModelStoreOwner;
 * a caller can pass another instance instead.
 */
@Composable
fun HomeRoute(
    user: AuthUser,
    listState: LazyListState,
    onOrderClick: (Int) -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED by
    // default. The by delegate reads the current value and recomposes whenever it changes.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // isRefreshing drives only the pull-to-refresh indicator, separate from isLoading, which swaps
    // the list for skeleton cards. The whole LazyColumn is the wrapper's content.
    AppPullToRefresh(refreshing = uiState.isRefreshing, onRefresh = viewModel::onRefresh) {
        HomeScreen(
            state = uiState,
            user = user,
            listState = listState,
            onQueryChange = viewModel::onQueryChange,
            onOrderClick = onOrderClick,
            onRetry = viewModel::onRetry,
        )
    }
}

/**
 * Stateless layout of the home list: everything it shows comes from HomeUiState and the user, and
 * every action leaves through a callback.
 */
@Composable
private fun HomeScreen(
    state: HomeUiState,
    user: AuthUser,
    listState: LazyListState,
    onQueryChange: (String) -> Unit,
    onOrderClick: (Int) -> Unit,
    onRetry: () -> Unit,
) {
    // statusBarsPadding keeps the list clear of the status bar. The bottom content padding is
    // MainTabContentBottomPadding, so the last item can scroll up past that much space at the
    // bottom.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding()
            .padding(top = Spacing.s2),
        state = listState,
        contentPadding = PaddingValues(
            start = Spacing.s4,
            top = Spacing.s3,
            end = Spacing.s4,
            bottom = MainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // Fixed items use string keys and order cards use Int orderId keys, so the two kinds can
        // never collide. LazyColumn throws on duplicate keys, though, so orderId must be unique
        // within visibleOrders.
        item(key = "earnings") {
            // The earnings card shows in every state; only its amount turns into a shimmer while
            // isLoading.
            EarningsCard(
                totalEarnedToday = state.totalEarnedToday,
                holderName = user.displayName,
                isLoading = state.isLoading,
            )
        }
        item(key = "list-header") {
            // The count is visibleOrders.size, the same list the cards are built from, so the
            // header and the cards agree. While loading or on error it shows whatever size that
            // list has at that moment.
            ListHeader(count = state.visibleOrders.size)
        }
        // The search field stays present while loading or on error. Its clear action sends an
        // empty string through the same onQueryChange path as typing.
        item(key = "search") {
            AppTextField(
                value = state.query,
                onValueChange = onQueryChange,
                placeholder = "Qidirish: buyurtma, submodel, ID...",
                leadingIcon = Lucide.Search,
                onClear = { onQueryChange("") },
            )
        }
        when {
            // when takes the first true branch, so the order sets priority: loading over error,
            // error over isEmpty, and isEmpty over isSearchEmpty. For example, an error while
            // isLoading is still true shows only the skeleton, and cards appear only when all four
            // checks fail.
            state.isLoading -> item(key = "loading") { LoadingBlock() }
            // Retry calls the view model's onRetry, which is a separate path from
            // pull-to-refresh's onRefresh.
            state.error != null -> item(key = "error") {
                ErrorBlock(message = state.error, onRetry = onRetry)
            }
            state.isEmpty -> item(key = "empty") {
                MessageBlock("Hozircha buyurtmalar yo'q.")
            }
            // isEmpty is checked before this branch, so when both flags are true only the first
            // message shows.
            state.isSearchEmpty -> item(key = "search-empty") {
                MessageBlock("Hech narsa topilmadi.")
            }
            else -> items(
                items = state.visibleOrders,
                key = { it.orderId },
            ) { order ->
                OrderCard(order = order, onClick = { onOrderClick(order.orderId) })
            }
        }
    }
}

/**
 * Dark card with a header row and today's total, followed by the holder name in upper case. The
 * header row has a square badge and text on the left and a wallet icon on the right. The total is
 * formatted by formatSom and followed by a currency suffix. While isLoading, only the amount is
 * replaced, by a 140.dp by Spacing.s8 shimmer bar; the labels and name stay.
 */
@Composable
private fun EarningsCard(
    totalEarnedToday: Double,
    holderName: String,
    isLoading: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(CardBackground)
            .padding(Spacing.s5),
    ) {
        // SpaceBetween pushes the badge group to the start and the icon box to the end.
        // Alignment.Top lines up their tops when the Sizing.controlMdTouch box is taller than the
        // badge.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(Spacing.s6)
                        .clip(RoundedCornerShape(Radius.xs))
                        .background(BrandYellow),
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(text = "ACME", color = Palette.textOnColor, style = AppType.overline)
            }
            Box(
                modifier = Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(RoundedCornerShape(Radius.sm))
                    .background(CardIconBackground),
                contentAlignment = Alignment.Center,
            ) {
                // With a null contentDescription, accessibility services treat the icon as
                // decorative and skip it.
                Icon(
                    imageVector = Lucide.Wallet,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textOnColor,
                )
            }
        }

        Spacer(Modifier.height(Spacing.s5))

        Text(text = "BUGUNGI DAROMAD", color = CardLabelColor, style = AppType.overline)
        Spacer(Modifier.height(Spacing.s1))
        // The shimmer uses the on-dark variant to suit this card's CardBackground instead of the
        // light app surface.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .width(140.dp)
                    .height(Spacing.s8)
                    .clip(RoundedCornerShape(Radius.xs))
                    .shimmerBackgroundOnDark(),
            )
        } else {
            // Alignment.Bottom aligns the small suffix with the bottom of the large amount, and
            // its Spacing.s1 bottom padding lifts it slightly off that edge.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(text = formatSom(totalEarnedToday), color = Palette.textOnColor, style = AppType.kpiMobile)
                Spacer(Modifier.width(Spacing.s1))
                Text(
                    text = "so'm",
                    color = CardLabelColor,
                    style = AppType.bodySmall,
                    modifier = Modifier.padding(bottom = Spacing.s1),
                )
            }
        }

        Spacer(Modifier.height(Spacing.s5))

        Text(text = "KARTA EGASI", color = CardLabelColor, style = AppType.overline)
        Spacer(Modifier.height(Spacing.s1))
        // uppercase() with no argument uses the invariant locale, so the result does not depend on
        // the device language. A single line with an ellipsis keeps a long name from adding height
        // to the card.
        Text(
            text = holderName.uppercase(),
            color = Palette.textOnColor,
            style = AppType.label,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Title on the left and the count on the right; a count of 4 renders as "4 ta".
 */
@Composable
private fun ListHeader(count: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Spacing.s2),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = "Buyurtmalar ro'yxati", color = Palette.textStrong, style = AppType.h3Mobile)
        Text(text = "$count ta", color = Palette.textMuted, style = AppType.bodySmall)
    }
}

@Composable
internal fun OrderCard(order: WorkOrder, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Radius.xxl)
    // Modifier order matters here. clip, then background, then border fill and outline the rounded
    // shape. clickable comes before padding, so the padded area is part of the touch target, and
    // after clip, so the ripple stays inside the corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .clickable(onClick = onClick)
            .padding(Spacing.s4),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the id only the width left after the status chip is measured, so a
            // long id gets an ellipsis instead of pushing the chip off the card.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Lucide.Package,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textMuted,
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(
                    text = "#${order.orderId}",
                    color = Palette.textPrimary,
                    style = AppType.label,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(Spacing.s2))
            StatusChip(order = order)
        }

        Spacer(Modifier.height(Spacing.s3))

        // A null submodelName drops this line with no gap left behind.
        order.submodelName?.let { submodel ->
            Text(
                text = submodel,
                color = Palette.primary600,
                style = AppType.h3Mobile,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The Spacer sits inside let, so it disappears along with the model line when modelName is
        // null. If only submodelName is null, the model line still starts with this small gap.
        order.modelName?.let { model ->
            Spacer(Modifier.height(Spacing.s1))
            Text(
                text = model,
                color = Palette.textMuted,
                style = AppType.body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Spacer(Modifier.height(Spacing.s3))
        HorizontalDivider(color = Palette.borderSubtle, thickness = Sizing.borderWidth)
        Spacer(Modifier.height(Spacing.s3))

        // Both rows go through DetailRow, which end-aligns the value. The quantity row runs
        // order.quantity through formatQuantity and then adds the unit word.
        DetailRow(label = "Nomi:", value = order.name)
        Spacer(Modifier.height(Spacing.s2))
        DetailRow(label = "Jami miqdor:", value = "${formatQuantity(order.quantity)} dona")

        // The grid and its top spacer appear only when the order has at least one stage. An order
        // without stages ends at the quantity row.
        if (order.stages.isNotEmpty()) {
            Spacer(Modifier.height(Spacing.s3))
            StageGrid(stages = order.stages)
        }
    }
}

/**
 * The label keeps its natural width. The value takes the rest of the row through weight(1f) and is
 * end-aligned. With no maxLines on either Text, a long value wraps within its own column on the
 * right instead of squeezing the label.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(text = label, color = Palette.textMuted, style = AppType.body)
        Spacer(Modifier.width(Spacing.s3))
        Text(
            text = value,
            color = Palette.textStrong,
            style = AppType.label,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Lays stages out in rows of StageColumns equal-width cells on the app surface colour, inset
 * inside the card.
 */
@Composable
private fun StageGrid(stages: List<QcStage>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(Palette.surfaceApp)
            .padding(Spacing.s4),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4),
    ) {
        // chunked splits the list into groups of StageColumns, and the last group is shorter when
        // the count does not divide evenly: three stages give [a, b] and then [c].
        stages.chunked(StageColumns).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { stage ->
                    StageCell(stage = stage, modifier = Modifier.weight(1f))
                }
                // To'liq bo'lmagan qatorni bo'sh joy bilan to'ldirish.
                repeat(StageColumns - row.size) {
                    // Each filler has the same weight as a cell, so a lone stage in the last row
                    // stays half-width and at the start instead of stretching across.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * One stage column. A ProgressRing takes stage.progress, with stage.percent shown as its centre
 * text; this code reads the two as separate fields and derives neither from the other. Below it
 * come the stage name on up to two lines, the checked and total counts, and a failure line only
 * when failed is positive.
 */
@Composable
private fun StageCell(stage: QcStage, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        ProgressRing(
            progress = stage.progress,
            centerLabel = "${stage.percent}%",
        )
        Spacer(Modifier.height(Spacing.s2))
        Text(
            text = stage.name,
            color = Palette.textStrong,
            style = AppType.label,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(Spacing.s1))
        // Each count goes through formatQuantity separately. With checked 30 and total 40, the raw
        // values read 30/40 before formatting.
        Text(
            text = "${formatQuantity(stage.checked)}/${formatQuantity(stage.total)}",
            color = Palette.textMuted,
            style = AppType.caption,
        )
        // When failed is zero or negative, both the line and its spacer are left out, so cells in
        // one row can differ in height. The row's Alignment.Top keeps their rings level.
        if (stage.failed > 0) {
            Spacer(Modifier.height(Spacing.s1))
            Text(
                text = "${formatQuantity(stage.failed)} brak",
                color = Palette.errorTextOnWhite,
                style = AppType.caption,
            )
        }
    }
}

/**
 * Pill label whose text is statusLabel and whose background depends on status, so the wording and
 * the colour come from two separate fields. A blank label returns before anything is emitted, so
 * no empty pill takes space in the header row.
 */
@Composable
private fun StatusChip(order: WorkOrder) {
    if (order.statusLabel.isBlank()) return
    // The when has no else and is used as a value, so it must cover every OrderStatus; a new
    // status will not compile until it gets a colour here. Inactive and Unknown share the neutral
    // background.
    val background = when (order.status) {
        OrderStatus.Active -> Palette.info600
        OrderStatus.Pending -> StatusPendingBg
        OrderStatus.Tailored -> StatusTailoringBg
        OrderStatus.Checking -> Palette.primary600
        OrderStatus.Cutting -> StatusPendingBg
        OrderStatus.Tailoring -> StatusTailoringBg
        OrderStatus.Completed -> Palette.success600
        OrderStatus.Inactive, OrderStatus.Unknown -> Palette.neutral500
    }
    // clip and background paint the pill first, and then padding insets the text inside it. Moving
    // padding before background would leave the padded ring unpainted.
    Text(
        text = order.statusLabel,
        color = Palette.textOnColor,
        style = AppType.label,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(background)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    )
}

/**
 * Stacks SkeletonCardCount placeholder cards with the same Spacing.s3 gap the LazyColumn puts
 * between real cards. They form one lazy item, not several.
 */
@Composable
internal fun LoadingBlock() {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s3)) {
        repeat(SkeletonCardCount) {
            OrderCardSkeleton()
        }
    }
}

/**
 * Follows OrderCard's layout line for line, with shimmer bars in place of text and no click
 * handler. It always draws both title lines and never a stage grid, so its height can differ from
 * a loaded card's.
 */
@Composable
private fun OrderCardSkeleton() {
    val shape = RoundedCornerShape(Radius.xxl)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .padding(Spacing.s4),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ShimmerBox(modifier = Modifier.width(Sizing.iconMd), height = Sizing.iconMd, cornerRadius = Radius.sm)
                Spacer(Modifier.width(Spacing.s2))
                ShimmerBox(
                    modifier = Modifier.fillMaxWidth(SkeletonOrderIdWidth),
                    height = LabelLineHeight,
                )
            }
            Spacer(Modifier.width(Spacing.s2))
            ShimmerBox(
                modifier = Modifier.width(SkeletonStatusChipWidth),
                height = LabelLineHeight + Spacing.s4,
                cornerRadius = Radius.full,
            )
        }

        Spacer(Modifier.height(Spacing.s3))

        ShimmerBox(modifier = Modifier.fillMaxWidth(SkeletonSubmodelWidth), height = H3MobileLineHeight)
        Spacer(Modifier.height(Spacing.s1))
        ShimmerBox(modifier = Modifier.fillMaxWidth(SkeletonModelWidth), height = BodyLineHeight)

        Spacer(Modifier.height(Spacing.s3))
        HorizontalDivider(color = Palette.borderSubtle, thickness = Sizing.borderWidth)
        Spacer(Modifier.height(Spacing.s3))

        SkeletonDetailRow(labelWidth = SkeletonLabelNameWidth, valueWidth = SkeletonValueNameWidth)
        Spacer(Modifier.height(Spacing.s2))
        SkeletonDetailRow(labelWidth = SkeletonLabelQuantityWidth, valueWidth = SkeletonValueQuantityWidth)
    }
}

/**
 * The label bar is a fraction of the full row width. The value bar sits in a weighted Box aligned
 * to the end, so its fraction applies to the remaining width and it sits at the right edge, like
 * DetailRow's end-aligned value. For the name row, that means 0.18 of the row for the label and
 * 0.6 of what is left for the value.
 */
@Composable
private fun SkeletonDetailRow(labelWidth: Float, valueWidth: Float) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ShimmerBox(modifier = Modifier.fillMaxWidth(labelWidth), height = BodyLineHeight)
        Spacer(Modifier.width(Spacing.s3))
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            ShimmerBox(modifier = Modifier.fillMaxWidth(valueWidth), height = BodyLineHeight)
        }
    }
}

/**
 * Centred muted text with Spacing.s12 of vertical padding, used here for the empty and no-match
 * states.
 */
@Composable
internal fun MessageBlock(text: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s12),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = Palette.textMuted, style = AppType.body)
    }
}

/**
 * Shows the message exactly as passed in, with no line limit, centred above a button that calls
 * onRetry.
 */
@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s10),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = message, color = Palette.textPrimary, style = AppType.body)
        Spacer(Modifier.height(Spacing.s4))
        SecondaryButton(text = "Qayta urinish", onClick = onRetry)
    }
}
