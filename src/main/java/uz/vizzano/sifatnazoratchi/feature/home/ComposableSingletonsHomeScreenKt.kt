package uz.vizzano.sifatnazoratchi.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Fixed item contents of the home order list.
 */
object ComposableSingletonsHomeScreenKt {
  /**
   * Shown while the orders are loading.
   */
  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBlock()
  }

  /**
   * Shown when the branch has no orders.
   */
  internal val noOrdersItem: @Composable LazyItemScope.() -> Unit = {
    MessageBlock("Filialda buyurtma topilmadi")
  }

  /**
   * Shown when the search matches no order.
   */
  internal val noResultsItem: @Composable LazyItemScope.() -> Unit = {
    MessageBlock("Qidiruv bo'yicha hech narsa topilmadi")
  }
}
