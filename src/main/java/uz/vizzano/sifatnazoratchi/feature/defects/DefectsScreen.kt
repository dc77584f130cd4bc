/*
 * Renders the defects tab: a two-way filter switcher with counts, a live search field, and below
 * them a body picked from the current section's state. The screen owns no data; it reads
 * DefectsUiState and reports filter changes, query edits, retries, page requests, card taps and
 * fix taps through the callbacks. DefectList watches the scroll position and asks for the next
 * page near the end of the loaded items. DefectCard builds each card from the photo area, people
 * rows, date and time, and an optional penalty block. The loading skeleton follows the same card
 * layout, so the swap to real content keeps the layout steady.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.Image
import com.composables.icons.lucide.Info
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.Send
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Wrench
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.core.ui.components.shimmerBackground
import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.domain.defect.DefectPenalty
import uz.vizzano.sifatnazoratchi.domain.defect.PenaltyKind
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Shared by the real photo area and the skeleton's image box, so a placeholder card is as tall as
 * a loaded card of the same width.
 */
private const val DefectImageAspect = 4f / 3f
/**
 * How many skeleton cards LoadingList stacks while the first page is loading.
 */
private const val LoadingPlaceholderCount = 2
private val ZoomBadgeBackground = Color(0x66000000)

@Composable
fun DefectsScreen(
    state: DefectsUiState,
    onFilterSelect: (DefectFilter) -> Unit,
    onQueryChange: (String) -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onFixClick: (Defect) -> Unit,
    onDefectClick: (Defect) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Everything in the body below (query, items, loading and error flags, paging) comes from this
    // one section. The chip counts above come from both unfixed and fixed totals, so each chip
    // shows its number whichever tab is selected.
    val section = state.section
    // Only used to drop focus when the keyboard's search key is pressed.
    val focusManager = LocalFocusManager.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Counts are the sections' totals, not the number of items loaded so far. With 45 unfixed
        // defects and one page of 20 loaded, the chip still reads 45.
        FilterSwitcher(
            filter = state.filter,
            unfixedCount = state.unfixed.total,
            fixedCount = state.fixed.total,
            onSelect = onFilterSelect,
            modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        )

        // Per-tab search. ImeAction.Search so the keyboard reads as a search
        // field; tapping the return key dismisses focus, the query itself
        // updates live.
        AppTextField(
            value = section.query,
            onValueChange = onQueryChange,
            placeholder = "Qidirish: buyurtma yoki guruh...",
            leadingIcon = Lucide.Search,
            onClear = { onQueryChange("") },
            imeAction = ImeAction.Search,
            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Spacing.s4,
                    end = Spacing.s4,
                    bottom = Spacing.s3,
                ),
        )

        // Branch order matters. Loading wins over a stale error or list, and an error wins over an
        // empty list, so a failed load is not shown as "nothing here". With isLoading true and a
        // non-null error, only the skeleton appears.
        when {
            section.isLoading -> LoadingList()
            section.error != null -> ErrorBlock(section.error, onRetry)
            // isSearch lets the empty state tell "no matches" apart from "nothing here yet".
            section.items.isEmpty() -> EmptyState(
                filter = state.filter,
                isSearch = section.query.isNotBlank(),
            )
            else -> DefectList(
                section = section,
                onLoadMore = onLoadMore,
                onDefectClick = onDefectClick,
                onFixClick = onFixClick,
            )
        }
    }
}

/**
 * Paged list of defect cards. Each time the scroll nears the end of the loaded items and more
 * remain, it calls onLoadMore. A spinner footer shows while the next page is in flight.
 */
@Composable
private fun DefectList(
    section: DefectSectionState,
    onLoadMore: () -> Unit,
    onDefectClick: (Defect) -> Unit,
    onFixClick: (Defect) -> Unit,
) {
    // Remembered across recompositions, so scroll position survives new pages being appended.
    val listState = rememberLazyListState()
    // Trigger the next page when the last visible item comes within 8 items
    // of the end of the loaded list.
    val shouldLoadMore by remember(section.items.size, section.hasMore) {
        // derivedStateOf reads the scroll layout on every frame but only notifies readers when the
        // boolean result flips. The remember keys rebuild it when the item count or hasMore
        // changes, so it never works from a stale size.
        derivedStateOf {
            // With nothing laid out yet, the index falls back to 0. Loading then triggers only if
            // the list is so short that 0 already lies within the prefetch distance of its end.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            section.hasMore && lastVisible >= section.items.size - DefectsPrefetchDistance
        }
    }
    // Keyed on the boolean, so onLoadMore runs when shouldLoadMore becomes true, not once per
    // scroll frame. Going back to false does nothing.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) onLoadMore()
    }

    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(
            start = Spacing.s4,
            end = Spacing.s4,
            bottom = MainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4),
    ) {
        // Rows are keyed by defect id, so rows keep their identity and the scroll stays put when a
        // page is appended. LazyColumn rejects duplicate keys, so ids within section.items must be
        // unique.
        items(
            section.items.size,
            key = { section.items[it].id },
        ) { index ->
            DefectListItem(
                index = index,
                items = section.items,
                onDefectClick = onDefectClick,
                onFixClick = onFixClick,
            )
        }

        // The footer has a fixed string key so it keeps its own slot after the defect rows. It is
        // removed as soon as isLoadingMore clears.
        if (section.isLoadingMore) {
            item(key = "loadingMore") {
                LoadingMoreItem()
            }
        }
    }
}

@Composable
private fun LoadingMoreItem() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s3),
        contentAlignment = Alignment.Center,
    ) {
        // Small spinner at the medium icon size with a thin stroke, centred in a full-width row.
        CircularProgressIndicator(modifier = Modifier.size(Sizing.iconMd), color = Palette.primary600, strokeWidth = 2.dp)
    }
}

/**
 * First-load skeleton. Each placeholder copies the DefectCard frame (same corner radius, surface
 * and border), then a 4:3 shimmer for the photo and three shimmer bars for the title and text
 * lines.
 */
@Composable
private fun LoadingList() {
    Column(
        modifier = Modifier.padding(horizontal = Spacing.s4),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4),
    ) {
        repeat(LoadingPlaceholderCount) {
            val shape = RoundedCornerShape(Radius.xxl)
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(shape)
                        .background(Palette.surfaceCard)
                        .border(Sizing.borderWidth, Palette.borderSubtle, shape),
            ) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(DefectImageAspect)
                            .shimmerBackground(),
                )
                Column(modifier = Modifier.padding(Spacing.s4)) {
                    // Bar widths of 50%, 80% and 60% with a taller first bar look like a title
                    // followed by two shorter lines of text.
                    ShimmerBox(modifier = Modifier.fillMaxWidth(0.5f), height = 20.dp)
                    Spacer(Modifier.height(Spacing.s3))
                    ShimmerBox(modifier = Modifier.fillMaxWidth(0.8f))
                    Spacer(Modifier.height(Spacing.s2))
                    ShimmerBox(modifier = Modifier.fillMaxWidth(0.6f))
                }
            }
        }
    }
}

@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    // Fills the remaining space and centres the icon, message and retry button vertically as one
    // group.
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Lucide.CircleAlert,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXl),
            tint = Palette.textMuted,
        )
        // The message is shown exactly as given in the section state.
        Text(message, color = Palette.textPrimary, style = AppType.body)
        // Retry only forwards to onRetry. Any reload and the move back through the loading branch
        // are up to the caller.
        SecondaryButton("Qayta urinish", onClick = onRetry)
    }
}

@Composable
private fun FilterSwitcher(
    filter: DefectFilter,
    unfixedCount: Int,
    fixedCount: Int,
    onSelect: (DefectFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rounded sunken track. The inner padding leaves a thin rim of track showing around the
    // selected chip's coloured pill.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s1),
        verticalAlignment = Alignment.Top,
    ) {
        // Both chips take weight 1f, so the track is always split in two equal halves whatever the
        // label lengths. A chip counts as selected only when its filter equals the current one.
        FilterChip(
            label = DefectFilter.Unfixed.label,
            count = unfixedCount,
            icon = Lucide.CircleX,
            selected = filter == DefectFilter.Unfixed,
            selectedColor = Palette.error600,
            onClick = { onSelect(DefectFilter.Unfixed) },
            modifier = Modifier.weight(1f),
        )
        // Same as the chip above, but with the success colour and a check icon for the fixed tab.
        FilterChip(
            label = DefectFilter.Fixed.label,
            count = fixedCount,
            icon = Lucide.CircleCheck,
            selected = filter == DefectFilter.Fixed,
            selectedColor = Palette.success600,
            onClick = { onSelect(DefectFilter.Fixed) },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun FilterChip(
    label: String,
    count: Int,
    icon: ImageVector,
    selected: Boolean,
    selectedColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fades between the given colour and transparent over 140 ms. When not selected, the
    // switcher's sunken track shows through.
    val background by animateColorAsState(
        targetValue = if (selected) selectedColor else Color.Transparent,
        animationSpec = tween(durationMillis = 140),
        label = "defectFilterBackground",
    )
    // Label and icon colour animate with the same timing as the background, so text and fill
    // change together.
    val contentColor by animateColorAsState(
        targetValue = if (selected) {
            Palette.textOnColor
        } else {
            Palette.textMuted
        },
        animationSpec = tween(durationMillis = 140),
        label = "defectFilterContent",
    )

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = contentColor,
            modifier = Modifier.size(Sizing.iconSm),
        )
        Spacer(modifier = Modifier.width(Spacing.s2))
        // weight(1f, fill = false) lets a long label shrink and ellipsize so the count stays
        // visible. When there is room it keeps its natural width, and the centred arrangement
        // still holds.
        Text(
            text = label,
            color = contentColor,
            style = AppType.button,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        Spacer(modifier = Modifier.width(Spacing.s2))
        // The count uses the animated content colour only while selected. Otherwise it uses the
        // placeholder colour, dimmer than the muted label.
        Text(
            text = count.toString(),
            color = if (selected) {
                contentColor
            } else {
                Palette.textPlaceholder
            },
            style = AppType.button,
            maxLines = 1,
        )
    }
}

/**
 * A single defect card: the image, the order and stage, the work type, the
 * description, and the people and penalties linked to the defect.
 */
@Composable
internal fun DefectCard(
    defect: Defect,
    onClick: () -> Unit,
    onFixClick: () -> Unit,
) {
    // The same shape is used for clipping and the border, so the border follows the clipped
    // corners.
    val shape = RoundedCornerShape(Radius.xxl)
    // The whole card is clickable and calls onClick. The fix button inside the photo area has its
    // own clickable, so a tap there goes to onFixClick instead.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .clickable(onClick = onClick),
    ) {
        // Comes first so the photo sits flush with the card's top corners, outside the padded text
        // column.
        DefectImage(defect, onFixClick)
        Column(modifier = Modifier.padding(Spacing.s4)) {
            // A blank order name and a null stage are both dropped before joining. Order "A12"
            // with stage "Tikuv" gives "A12 - Tikuv"; a blank order gives just "Tikuv"; if both
            // are missing the title is empty.
            Text(
                text = listOfNotNull(
                    defect.orderName.ifBlank { null },
                    defect.stageName,
                ).joinToString(" - "),
                style = AppType.h3Mobile,
                color = Palette.textStrong,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Optional lines add their spacer only when present, so missing fields leave no gaps.
            defect.productType?.let {
                Spacer(Modifier.height(Spacing.s2))
                WorkTypeChip(it)
            }
            defect.description?.let {
                Spacer(Modifier.height(Spacing.s2))
                Text(
                    text = it,
                    style = AppType.bodySmall,
                    color = Palette.textMuted,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(Spacing.s3))
            // The person who made the defect is optional. When present, a divider separates it
            // from the OTK row that follows.
            defect.employee?.let {
                PersonRow(Lucide.User, "Brak qilgan xodim", it.name, Palette.textStrong)
                Spacer(Modifier.height(Spacing.s1))
                RowDivider()
                Spacer(Modifier.height(Spacing.s1))
            }
            // The OTK employee row is always shown; it takes a plain string, not an optional
            // object.
            PersonRow(Lucide.Eye, "OTK xodimi", defect.otkEmployee, Palette.textPrimary)
            // The fixer's name appears here and also as the green badge on the photo, so both
            // change together when fixedByEmployee is set.
            defect.fixedByEmployee?.let {
                Spacer(Modifier.height(Spacing.s1))
                RowDivider()
                Spacer(Modifier.height(Spacing.s1))
                PersonRow(Lucide.Wrench, "To'g'irlagan xodim", it, Palette.success700)
            }
            Spacer(Modifier.height(Spacing.s3))
            // Date and time are passed through as strings with no formatting.
            DateTimeRow(defect.date, defect.time)
            // The penalty block is skipped entirely for an empty list, so no empty red frame is
            // drawn.
            if (defect.penalties.isNotEmpty()) {
                Spacer(Modifier.height(Spacing.s3))
                PenaltyBlock(defect.penalties)
            }
        }
    }
}

/**
 * Defect photo area (4:3) with an optional fix-confirm button in the top start corner
 * and the name of the employee who fixed it in the top end corner.
 */
@Composable
private fun DefectImage(
    defect: Defect,
    onFixClick: () -> Unit,
) {
    // Children are drawn in order, so the photo or fallback icon sits underneath and the fix
    // button and fixed badge overlay it.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .aspectRatio(DefectImageAspect)
                .background(Palette.surfaceSunken),
        contentAlignment = Alignment.TopStart,
    ) {
        val url = defect.imageUrl
        // Without an image URL, a centred disabled image icon fills the sunken 4:3 area, so the
        // card height does not change.
        if (url != null) {
            AppAsyncImage(url, "Brak surati", Modifier.fillMaxSize(), ContentScale.Crop)
        } else {
            Icon(
                imageVector = Lucide.Image,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(Sizing.iconXl),
                tint = Palette.textDisabled,
            )
        }

        // The confirm button appears only when the defect says a fix can be confirmed. Its content
        // description is the only accessible label for this icon-only control.
        if (defect.canConfirmFix) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Spacing.s3)
                    .clip(RoundedCornerShape(Radius.md))
                    .background(Palette.primary600)
                    .clickable(onClick = onFixClick)
                    .padding(Spacing.s3),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Lucide.Send,
                    contentDescription = "Brak tuzatilganini tasdiqlash",
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textOnColor,
                )
            }
        }

        val fixedBy = defect.fixedByEmployee
        // The badge sits in the top-end corner so it does not cover the confirm button in the
        // top-start corner. A long name is cut to one line with an ellipsis.
        if (fixedBy != null) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(Spacing.s3)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(Palette.success600)
                    .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Icon(
                    imageVector = Lucide.CircleCheck,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconXs),
                    tint = Palette.textOnColor,
                )
                Spacer(Modifier.width(Spacing.s1))
                Text(
                    text = fixedBy,
                    color = Palette.textOnColor,
                    style = AppType.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun WorkTypeChip(workType: String) {
    // Pill showing the product type with an info icon, both in the muted colour.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Lucide.Info,
            contentDescription = null,
            tint = Palette.textMuted,
            modifier = Modifier.size(Sizing.iconXs),
        )
        Spacer(Modifier.width(Spacing.s1))
        Text(
            text = workType,
            style = AppType.caption,
            color = Palette.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun PersonRow(
    icon: ImageVector,
    label: String,
    name: String,
    nameColor: Color,
) {
    // Icon, then a caption label over the name. The weighted column takes the remaining width, so
    // names wrap and ellipsize within two lines instead of pushing past the card edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = Palette.textMuted,
            modifier = Modifier.size(Sizing.iconSm),
        )
        Spacer(Modifier.width(Spacing.s3))
        Column(Modifier.weight(1f)) {
            Text(label, style = AppType.caption, color = Palette.textMuted)
            Spacer(Modifier.height(Spacing.s1))
            Text(name, style = AppType.bodySmall, color = nameColor, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

// Width of the coloured stripe along the left edge of the penalty block.
private val PenaltyAccentWidth = 4.dp

/**
 * Date and time sit on one row, each after its own small icon.
 */
@Composable
private fun DateTimeRow(date: String, time: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Lucide.Calendar,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXs),
            tint = Palette.textMuted,
        )
        Spacer(Modifier.width(Spacing.s2))
        Text(text = date, style = AppType.caption, color = Palette.textMuted)
        Spacer(Modifier.width(Spacing.s3))
        Icon(
            Lucide.Clock,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXs),
            tint = Palette.textMuted,
        )
        Spacer(Modifier.width(Spacing.s2))
        Text(text = time, style = AppType.caption, color = Palette.textMuted)
    }
}

@Composable
private fun PenaltyBlock(penalties: List<DefectPenalty>) {
    val shape = RoundedCornerShape(Radius.md)
    // IntrinsicSize.Min gives the row a fixed height, the height of its tallest child (the text
    // column). Without it, the accent stripe's fillMaxHeight would have no bounded height to fill
    // and would not span the block.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .clip(shape)
                .background(Palette.error50)
                .border(Sizing.borderWidth, Palette.error200, shape),
        verticalAlignment = Alignment.Top,
    ) {
        // The left accent stripe. It is clipped by the block's shape, so it follows the rounded
        // corners.
        Box(
            modifier =
                Modifier
                    .width(PenaltyAccentWidth)
                    .fillMaxHeight()
                    .background(Palette.error600),
        )
        Column(
            modifier = Modifier.padding(Spacing.s3),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Lucide.CircleX,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconSm),
                    tint = Palette.error600,
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(text = "JARIMA", style = AppType.overline, color = Palette.error700)
            }
            // Each penalty gets a spacer before it, so the gap under the header matches the gap
            // between rows.
            penalties.forEach { penalty ->
                Spacer(Modifier.height(Spacing.s2))
                PenaltyRow(penalty)
            }
        }
    }
}

/**
 * Penalty sub-row — an inset line on the card surface showing the amount,
 * the employee's name as meta (dimmed), and the kind chip. The amount is
 * error-colored for a deduction (negative), success for a payment (positive).
 */
@Composable
private fun PenaltyRow(penalty: DefectPenalty) {
    val inset = RoundedCornerShape(Radius.sm)
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .clip(inset)
                .background(Palette.surfaceCard)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only a strictly negative amount uses the error colour; zero and positive amounts use
        // success. For example, -50000 is red and 0 is green. The " so'm" suffix is added here,
        // not by formatSomDecimal.
        Text(
            formatSomDecimal(penalty.amount) + " so'm",
            style = AppType.bodySmall,
            color = if (penalty.amount < 0) Palette.errorTextOnWhite else Palette.success700,
        )
        Spacer(Modifier.width(Spacing.s2))
        // The weighted name takes the space between the amount and the chip, which pushes the chip
        // to the row's end. Long names are cut to one line.
        Text(
            penalty.employeeName,
            modifier = Modifier.weight(1f),
            style = AppType.caption,
            color = Palette.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(Spacing.s2))
        PenaltyKindChip(penalty.kind)
    }
}

/** Pill with the [PenaltyKind] label — warning (yellow) family. */
@Composable
private fun PenaltyKindChip(kind: PenaltyKind) {
    // Both kinds map to the same warning pair, so only the label tells them apart. The when is
    // used as a value with no else branch, so a new PenaltyKind will not compile until it gets a
    // branch here.
    val (bg, fg) =
        when (kind) {
            PenaltyKind.Penalty -> Palette.warning100 to Palette.warning700
            PenaltyKind.Paid -> Palette.warning100 to Palette.warning700
        }
    Text(
        kind.label,
        modifier =
            Modifier.clip(RoundedCornerShape(Radius.xs)).background(bg)
                .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        style = AppType.caption,
        color = fg,
    )
}

/** Full-width hairline separator. */
@Composable
private fun RowDivider() {
    // Its height is the border width and it fills the width, so it matches the card's border
    // weight.
    Box(Modifier.fillMaxWidth().height(Sizing.borderWidth).background(Palette.borderSubtle))
}

/** Centered empty/“not found” placeholder — large muted icon above a muted line. */
@Composable
private fun EmptyState(filter: DefectFilter, isSearch: Boolean) {
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A non-blank query wins on either tab, so a search with no hits shows the search message
        // instead of the tab's "none" message. Without a query, the empty unfixed tab shows a
        // check icon and the empty fixed tab shows a cross.
        val (icon, text) =
            when {
                isSearch -> Lucide.Search to "Qidiruv bo'yicha hech narsa topilmadi"
                filter == DefectFilter.Unfixed -> Lucide.CircleCheck to "To'g'irlanmagan brak yo'q"
                else -> Lucide.CircleX to "To'g'irlangan brak yo'q"
            }
        Icon(icon, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
        Text(text, style = AppType.body, color = Palette.textMuted)
    }
}
