package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing

/**
 * Each lambda is created once in this object, so every caller reuses the same instance instead of
 * allocating a new one per composition.
 */
internal object ComposableSingletons {
    // The clear (x) action glyph of the text fields.
    val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Lucide.X,
            contentDescription = "Tozalash",
            modifier = Modifier.size(Sizing.iconMd),
        )
    }

    // Empty content slot of the zoomable image.
    val emptyZoomableContent: @Composable BoxScope.() -> Unit = {}
}
