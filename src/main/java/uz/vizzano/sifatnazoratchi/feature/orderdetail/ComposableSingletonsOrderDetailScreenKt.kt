/*
 * Holds two lazy-list item lambdas, each created once with the object: one renders the loading
 * block, the other the no-stages warning.
 */
package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOrderDetailScreenKt {
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingBlock()
    }

    val noStagesItem: @Composable LazyItemScope.() -> Unit = {
        NoStagesWarning()
    }
}
