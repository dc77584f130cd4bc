/*
 * Holds composable lambdas for the rating screen: the "Tanlash" and "Bekor qilish" button labels
 * and a date picker title. As vals in an object, each lambda is created once and reused on every
 * use.
 */
package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

object ComposableSingletonsRatingScreen {
  /**
   * The RowScope receiver lets this lambda fill a button content slot; the primary colour sets it
   * apart from the muted dismiss label.
   */
  internal val confirmButtonText: @Composable RowScope.() -> Unit = {
    Text("Tanlash", color = Palette.primary600, style = AppType.button)
  }

  internal val dismissButtonText: @Composable RowScope.() -> Unit = {
    Text("Bekor qilish", color = Palette.textMuted, style = AppType.button)
  }

  /**
   * Padding is applied only at the start, top and end, never at the bottom.
   */
  internal val datePickerTitle: @Composable () -> Unit = {
    Text(
        modifier = Modifier
            .padding(start = Spacing.s6, top = Spacing.s4, end = Spacing.s6),
        text = "Sanani tanlang",
        color = Palette.textMuted,
        style = AppType.label,
    )
  }
}
