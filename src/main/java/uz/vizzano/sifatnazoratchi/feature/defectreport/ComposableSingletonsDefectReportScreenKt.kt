/*
 * Keeps two fixed lazy-list item bodies as properties of one object, so every use passes the same
 * lambda rather than building a new one. One shows a muted one-line message and the other shows a
 * centered loading spinner. Both take their colors, text style, spacing and size from the shared
 * theme tokens.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** Item content lambdas for the defect report screen's lazy list. */
internal object ComposableSingletonsDefectReportScreenKt {
  /**
   * Only vertical padding is set, so the text's horizontal position follows the list item around
   * it.
   */
  internal val noEmployeesItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Xodim topilmadi",
      color = Palette.textMuted,
      style = AppType.bodySmall,
      modifier = Modifier.padding(vertical = Spacing.s3),
    )
  }
  /**
   * Filling the width lets the centered alignment place the spinner across the whole row instead
   * of at the start edge.
   */
  internal val loadingIndicatorItem: @Composable LazyItemScope.() -> Unit = {
    Box(
      modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s5),
      contentAlignment = Alignment.Center,
    ) {
      CircularProgressIndicator(
        modifier = Modifier.size(Sizing.iconLg),
        color = Palette.primary600,
      )
    }
  }
}
