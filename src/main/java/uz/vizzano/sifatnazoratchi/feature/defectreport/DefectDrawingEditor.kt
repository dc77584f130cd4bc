/*
 * Full-screen photo markup editor that stacks a title bar, a photo area filling the remaining
 * height and a bottom toolbar. It keeps no state of its own: bitmap, strokes and pen color come
 * from the caller, and each user action goes back out through a callback, so the screen changes
 * only when the caller passes updated values back in. While the bitmap is null, a spinner fills
 * the photo area and the done button, color dots and tools are disabled. Undo and clear are also
 * disabled until at least one stroke exists.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.RotateCcw
import com.composables.icons.lucide.Trash2
import com.composables.icons.lucide.Undo2
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val EditorBackground = Color(0xFF0B0B0D)

private val EditorPanelBackground = Color(0xFF16171B)

private val EditorMutedText = Color(0xFF9BA1AF)

private val EditorDisabledIcon = Color(0xFF4A4E58)

private val EditorDisabledButton = Color(0xFF2A2D35)

/**
 * The list order is the left-to-right order of the toolbar dots. A dot shows as selected only when
 * its color equals penColor, so a pen color not in this list leaves no dot marked.
 */
internal val PenColors =
    listOf(
        Color(0xFFE53935),
        Color(0xFFFFEB3B),
        Color(0xFF00E5FF),
        Color(0xFF00E676),
        Color(0xFF000000),
    )

/**
 * This is the tappable circle around each dot. The visible dot inside is 28 dp, or 32 dp with a 2
 * dp border when selected, so selection enlarges the dot without shifting its neighbours.
 */
private val EditorColorTouch = 44.dp

private val EditorColorSize = 28.dp

private val EditorColorSelected = 32.dp

private val EditorColorBorder = 2.dp

/**
 * This is passed as the stroke width to DrawingCanvas, so every new stroke is drawn at this width.
 */
internal val PenWidth = 4.dp

/**
 * Drawing editor over a captured photo: draw over the defect location, pick a
 * pen color, undo or clear the strokes, retake the photo or finish.
 */
@Composable
internal fun DefectDrawingEditor(
    bitmap: ImageBitmap?,
    strokes: List<DefectStroke>,
    penColor: Color,
    onStrokeEnd: (DefectStroke) -> Unit,
    onUndo: () -> Unit,
    onClearStrokes: () -> Unit,
    onPenColorChange: (Color) -> Unit,
    onRetake: () -> Unit,
    onDone: () -> Unit,
) {
    // System back finishes the editor, the same as the Tayyor button.
    BackHandler(onBack = onDone)
    // The children are laid out top to bottom: the app bar, the weighted photo box, then the
    // toolbar. The toolbar keeps its natural height and the photo box gets the rest.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EditorBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The done button is enabled only once a bitmap exists. The back handler above is always
        // active, so system back still finishes the editor while the photo is loading.
        EditorAppBar(isReady = bitmap != null, onDone = onDone)

        // The photo area takes all the remaining height; its content is centered.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // The null bitmap is the loading state. Nothing can be drawn until the caller supplies
            // the image.
            if (bitmap == null) {
                CircularProgressIndicator(
                    modifier = Modifier.size(Sizing.iconXl),
                    color = Palette.textOnColor,
                )
            } else {
                // The canvas gets the full stroke list on each recomposition and reports each
                // finished stroke through onStrokeEnd. The caller must add that stroke to strokes
                // for it to stay visible in this editor.
                DrawingCanvas(
                    image = bitmap,
                    strokes = strokes,
                    color = penColor,
                    strokeWidth = PenWidth,
                    onStrokeEnd = onStrokeEnd,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }

        // canUndo is derived from the stroke list. With zero strokes, both undo and clear are
        // disabled, while retake depends only on the bitmap being loaded.
        EditorToolbar(
            penColor = penColor,
            enabled = bitmap != null,
            canUndo = strokes.isNotEmpty(),
            onPenColorChange = onPenColorChange,
            onUndo = onUndo,
            onClear = onClearStrokes,
            onRetake = onRetake,
        )
    }
}

/**
 * The title bar sits below the status bar inset. It shows a fixed title, a subtitle that reflects
 * loading, and the done pill.
 */
@Composable
private fun EditorAppBar(
    isReady: Boolean,
    onDone: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the text column take all the width the pill leaves, which pushes the
        // pill to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Brak joyini belgilang",
                color = Palette.textOnColor,
                style = AppType.label,
            )
            // Before the bitmap arrives this reads as a loading message; afterwards it prompts the
            // user to draw with a finger.
            Text(
                text = if (isReady) {
                    "Barmoq bilan chizing"
                } else {
                    "Surat ochilmoqda..."
                },
                color = EditorMutedText,
                style = AppType.caption,
            )
        }
        // The clip comes before the background and the clickable, so both the fill and the touch
        // ripple stay inside the rounded pill. The padding comes after the clickable, so the
        // padded area is part of the tap target. When not ready, the pill takes the disabled color
        // and ignores taps.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.full))
                .background(if (isReady) Palette.primary600 else EditorDisabledButton)
                .clickable(enabled = isReady, onClick = onDone)
                .padding(horizontal = Spacing.s4, vertical = Spacing.s2),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Lucide.Check,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconMd),
                tint = Palette.textOnColor,
            )
            Spacer(modifier = Modifier.width(Spacing.s1))
            Text(text = "Tayyor", color = Palette.textOnColor, style = AppType.label)
        }
    }
}

/**
 * The toolbar is padded above the navigation bar inset. Its row places the scrollable color dots
 * at the start and the three tool buttons at the end.
 */
@Composable
private fun EditorToolbar(
    penColor: Color,
    enabled: Boolean,
    canUndo: Boolean,
    onPenColorChange: (Color) -> Unit,
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onRetake: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(EditorPanelBackground)
            .navigationBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dots need 252 dp; weighted, they take what the tools leave and scroll, so the
            // tools stay whole on screens narrower than the 424 dp the toolbar needs.
            Row(
                modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                verticalAlignment = Alignment.Top,
            ) {
                // Each dot's click sends its own color to onPenColorChange. The highlight moves
                // only after the caller passes that color back as penColor.
                PenColors.forEach { color ->
                    EditorColorDot(
                        color = color,
                        selected = color == penColor,
                        enabled = enabled,
                        onClick = { onPenColorChange(color) },
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
                verticalAlignment = Alignment.Top,
            ) {
                // Undo and clear share the same enabled rule, needing both a loaded bitmap and a
                // non-empty stroke list.
                EditorToolButton(
                    icon = Lucide.Undo2,
                    description = "Oxirgi chiziqni bekor qilish",
                    enabled = enabled && canUndo,
                    onClick = onUndo,
                )
                EditorToolButton(
                    icon = Lucide.Trash2,
                    description = "Chizilganlarni tozalash",
                    enabled = enabled && canUndo,
                    onClick = onClear,
                )
                // Retake needs only the loaded bitmap, so it stays available when nothing has been
                // drawn.
                EditorToolButton(
                    icon = Lucide.RotateCcw,
                    description = "Qayta suratga olish",
                    enabled = enabled,
                    onClick = onRetake,
                )
            }
        }
    }
}

/**
 * The outer box is the fixed-size circular touch area and is clipped so the ripple is round. The
 * inner box is the visible swatch, which grows and gets a thicker border when selected. When
 * disabled, a dot keeps its look but ignores taps.
 */
@Composable
private fun EditorColorDot(
    color: Color,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(EditorColorTouch)
            .clip(CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(if (selected) EditorColorSelected else EditorColorSize)
                .clip(CircleShape)
                .background(color)
                .border(
                    width = if (selected) EditorColorBorder else Sizing.borderWidth,
                    color = if (selected) Palette.textOnColor else EditorMutedText,
                    shape = CircleShape,
                ),
        )
    }
}

/**
 * The icon is the only content. Its description labels the button for accessibility services, and
 * the tint switches to a dim color while the button is disabled, so the icon's appearance is the
 * visible sign of whether it can be tapped.
 */
@Composable
private fun EditorToolButton(
    icon: ImageVector,
    description: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(Sizing.controlMdTouch)
            .clip(CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            modifier = Modifier.size(Sizing.iconMd),
            tint = if (enabled) Palette.textOnColor else EditorDisabledIcon,
        )
    }
}
