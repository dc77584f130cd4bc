package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.plus
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.ui.components.EmptyState
import uz.vizzano.sifatnazoratchi.ui.components.ErrorState
import uz.vizzano.sifatnazoratchi.ui.components.LoadingState
import uz.vizzano.sifatnazoratchi.ui.components.SegmentedControl
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
fun RatingScreen(
    state: RatingState,
    onSetPeriod: (RatingPeriod) -> Unit,
    onShiftAnchor: (Long) -> Unit,
    onShowAnchorPicker: () -> Unit,
    onSetGroupFilter: (String?) -> Unit,
    onToggleDetail: (String) -> Unit,
    onHideAnchorPicker: () -> Unit,
    onJumpToAnchor: (Long) -> Unit,
    onSegmentAnchor: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (state.showAnchorPicker) {
        // maxDate is today, so the picker never offers a future anchor. The title follows the
        // active period.
        uz.vizzano.sifatnazoratchi.ui.components.DatePickerModal(
            initial = state.anchorDate,
            maxDate = uz.vizzano.sifatnazoratchi.core.time.Clock.todayEpochDay(),
            title = state.period.label(),
            onPick = onJumpToAnchor,
            onDismiss = onHideAnchorPicker,
        )
    }

    LazyColumn(
        verticalArrangement = Arrangement.Top,
        modifier = modifier
            .fillMaxSize()
            .background(Palette.bgSurface),
        contentPadding = PaddingValues(
            start = Spacing.s4,
            top = Spacing.s4,
            end = Spacing.s4,
            bottom = ClearTopBarWithBody,
        ),
    ) {
        item(key = "controls") {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                SegmentedControl(
                    options = listOf("Kundalik", "Haftalik", "Oylik"),
                    selected = when (state.period) {
                        RatingPeriod.DAY -> "Kundalik"
                        RatingPeriod.WEEK -> "Haftalik"
                        RatingPeriod.MONTH -> "Oylik"
                    },
                    onSelect = { label ->
                        onSetPeriod(
                            when (label) {
                                "Haftalik" -> RatingPeriod.WEEK
                                "Oylik" -> RatingPeriod.MONTH
                                else -> RatingPeriod.DAY
                            }
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(Spacing.s3))
                GroupFilter(
                    groups = state.groups,
                    selected = state.selectedGroup,
                    onSelect = onSetGroupFilter,
                )
                Spacer(Modifier.height(Spacing.s3))
                RangeStepper(
                    label = state.period.label(),
                    rangeLabel = state.range.displayLabel(),
                    period = state.period,
                    onShift = onShiftAnchor,
                    onSegmentClick = onShowAnchorPicker,
                    onSegmentJump = onSegmentAnchor,
                )
                Spacer(Modifier.height(Spacing.s4))
            }
        }

        when {
            state.loading -> item(key = "loading") {
                LoadingState("Reyting tayyorlanmoqda…")
            }

            state.error != null -> item(key = "error") {
                // Retry sends the unchanged current period through the period setter rather than a
                // separate reload callback. That handler has to treat re-selecting the same period
                // as a request to load again.
                ErrorState(message = state.error, onRetry = { onSetPeriod(state.period) })
            }

            state.rows.isEmpty() -> item(key = "empty") {
                EmptyState(
                    emoji = "🏆",
                    title = "Hali reyting yo'q",
                    message = "Ushbu davrda hech kim ish yakunlamagan.",
                )
            }

            else -> {
                // Keys are operator ids, so each id may appear only once in rows. A duplicate key
                // makes LazyColumn throw, and unique keys keep the expanded state attached to the
                // right operator after reordering.
                items(
                    items = state.rows,
                    key = { it.operatorId },
                ) { row ->
                    RatingRowCard(
                        entry = row,
                        expanded = row.operatorId in state.expandedOperators,
                        onToggle = { onToggleDetail(row.operatorId) },
                    )
                }
            }
        }
    }
}

/**
 * A fixed rank width keeps avatars and names lined up across rows whatever the number of digits in
 * the rank.
 */
private val RankColumnWidth = 24.dp

@Composable
private fun RatingRowCard(
    entry: RatingEntry,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    // The chevron turns 0° to 180° over 180 ms, pointing up while the row is expanded.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(180),
        label = "rating-row-chevron",
    )

    AppCard(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The rank shown comes from the entry, not the list position, so a group filter can
            // leave gaps such as 1, 4, 7.
            Text(
                text = entry.rank.toString(),
                color = Palette.textMuted,
                style = AppType.numeric,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(RankColumnWidth),
            )
            // The avatar gets the same toggle as the card, so a tap on it expands the row too
            // instead of being swallowed by its own click handler.
            RowAvatar(entry = entry, onClick = onToggle)
            Spacer(Modifier.width(Spacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = shortName(entry.name),
                    style = AppType.label,
                    color = Palette.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(Spacing.s1))
                Text(
                    text = "${entry.totalQuantity.formatQuantity()} dona · " +
                        "${entry.totalMinutes.formatSomDecimal()} daq",
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(Spacing.s2))
            Text(
                text = entry.totalEarned.formatSom(),
                style = AppType.numeric,
                color = Palette.textStrong,
                maxLines = 1,
            )
            Icon(
                imageVector = Lucide.ChevronDown,
                contentDescription = if (expanded) "Yopish" else "Ishlarni ko'rish",
                tint = Palette.textMuted,
                modifier = Modifier
                    .padding(start = Spacing.s1)
                    .size(Sizing.iconMd)
                    .rotate(chevronRotation),
            )
        }
        // Collapse runs in 140 ms while expansion takes 200 ms, so closing feels quicker than
        // opening.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(140)) + expandVertically(tween(200)),
            exit = fadeOut(tween(140)) + shrinkVertically(tween(140)),
        ) {
            Column {
                Spacer(Modifier.height(Spacing.s3))
                WorksTable(works = entry.works, group = entry.group)
            }
        }
    }
}

@Composable
private fun GroupFilter(
    groups: List<String>,
    selected: String?,
    onSelect: (String?) -> Unit,
) {
    androidx.compose.foundation.lazy.LazyRow(
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        contentPadding = PaddingValues(horizontal = 0.dp),
    ) {
        item(key = "all-groups") {
            // The "all" chip is selected only when the filter is null. A selected group missing
            // from groups leaves no chip highlighted.
            FilterChip(
                label = "Hammasi",
                selected = selected == null,
                onClick = { onSelect(null) },
            )
        }
        // Group names double as item keys, so the list must not contain duplicates or LazyRow
        // throws. They also must not equal "all-groups", the key of the leading chip.
        items(items = groups, key = { it }) { group ->
            FilterChip(
                label = group,
                selected = selected == group,
                onClick = { onSelect(group) },
            )
        }
    }
}

@Composable
private fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Radius.pill)
    val background = if (selected) Palette.primaryPress else Palette.bgElevated
    val foreground: Color = if (selected) Palette.primaryDeep else Palette.textMuted
    Text(
        text = label,
        style = AppType.caption,
        color = foreground,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .clip(shape)
            .background(background)
            .clickable(
                role = Role.Tab,
                onClickLabel = label,
                onClick = onClick,
            )
            .padding(
                horizontal = Spacing.s3,
                vertical = Spacing.s2,
            ),
    )
}

// "First Last ..." becomes "First L."; a single word is kept as is.
private fun shortName(full: String): String {
    // Blank input is returned untouched, not trimmed.
    if (full.isBlank()) return full
    // Splitting on runs of whitespace after trimming drops empty parts. For example, "  Ali
    // Valiyev Karim " gives ["Ali", "Valiyev", "Karim"], which becomes "Ali V.".
    val parts = full.trim().split(Regex("\\s+"))
    if (parts.size == 1) return parts[0]
    val firstName = parts[0]
    // Only the second word is used, and its initial is uppercased, so "ali valiyev" becomes "ali
    // V.".
    val lastInitial = parts[1].firstOrNull()?.uppercaseChar()
    return if (lastInitial != null) "$firstName $lastInitial." else firstName
}
