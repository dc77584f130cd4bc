/*
 * Supplies two lazy-list item contents for the terms screen. One is a header that stacks a
 * version-and-edit caption above the intro text. The other is an item that shows the technologies
 * block.
 */
package uz.vizzano.sifatnazoratchi.feature.terms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Kept as a lambda value so it can be passed straight in as LazyItemScope item content.
 */
internal val TermsSectionHeader: @Composable LazyItemScope.() -> Unit =
    {
        Column {
            Text(
                "$AppName 3.1 · oxirgi tahrir: $LastUpdated",
                color = Palette.textMuted,
                style = AppType.caption
            )
            Spacer(Modifier.height(Spacing.s3))
            Text(
                Intro,
                color = Palette.textPrimary,
                style = AppType.body
            )
        }
    }

/**
 * Wraps TechnologiesBlock in the same item-content shape.
 */
internal val TermsTechnologiesItem: @Composable LazyItemScope.() -> Unit =
    { TechnologiesBlock() }
