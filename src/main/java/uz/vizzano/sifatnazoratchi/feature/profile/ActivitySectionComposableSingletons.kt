/*
 * Holds one composable lambda, built once and stored in an object, that a lazy list can use as
 * item content to draw a fixed, muted overline heading.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Shared composable lambdas used by the activity section list.
 */
internal object ActivitySectionComposableSingletons {
    /**
     * The top padding comes from Spacing.s2 and the bottom padding from Spacing.s1, so this
     * heading's gap to the items around it follows the theme spacing scale.
     */
    val kunlarLabel: @Composable LazyItemScope.() -> Unit = {
        Text(
            "KUNLAR",
            style = AppType.overline,
            color = Palette.textMuted,
            modifier = Modifier.padding(top = Spacing.s2, bottom = Spacing.s1),
        )
    }
}
