package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Search
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private const val DefectImageAspect = 4f / 3f
private const val LoadingPlaceholderCount = 2
private val PenaltyAccentWidth = 4.dp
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
    val section = state.section
    val focusManager = LocalFocusManager.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Both counts are passed whatever the selected filter is, so each tab shows its own total.
        FilterSwitcher(
            filter = state.filter,
            unfixedCount = state.unfixed.total,
            fixedCount = state.fixed.total,
            onFilterSelect = onFilterSelect,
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

        // Order matters: loading takes precedence over a stale error, and an error over the empty
        // state, so an empty result is shown only after a successful load.
        when {
            section.isLoading -> LoadingList()
            section.error != null -> ErrorBlock(section.error, onRetry)
            // hasQuery lets the empty state tell "no matches" apart from "nothing here yet".
            section.items.isEmpty() -> EmptyState(
                filter = state.filter,
                hasQuery = section.query.isNotBlank(),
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

@Composable
private fun DefectList(
    section: DefectSectionState,
    onLoadMore: () -> Unit,
    onDefectClick: (Defect) -> Unit,
    onFixClick: (Defect) -> Unit,
) {
    val listState = rememberLazyListState()
    // Trigger the next page when the last visible item comes within 8 items
    // of the end of the loaded list.
    val shouldLoadMore by remember(section.items.size, section.hasMore) {
        // Re-evaluates as the list scrolls. The enclosing remember is keyed on item count and
        // hasMore, so each appended page or an end-of-data change rebuilds it. Example: with 40
        // items loaded, it turns true once the last visible index reaches 32.
        derivedStateOf {
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            section.hasMore && lastVisible >= section.items.size - 8
        }
    }
    // Keyed on the boolean, so onLoadMore runs only when the value changes to true (or is already
    // true on entry), not on every scroll frame.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) onLoadMore()
    }

    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(
            start = Spacing.s4,
            end = Spacing.s4,
            bottom = mainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4),
    ) {
        items(
            section.items,
            key = { it.id },
        ) { defect ->
            DefectListItem(
                defect = defect,
                onDefectClick = onDefectClick,
                onFixClick = onFixClick,
            )
        }

        if (section.isLoadingMore) {
            item(key = "loadingMore") {
                LoadingMoreItem()
            }
        }
    }
}
