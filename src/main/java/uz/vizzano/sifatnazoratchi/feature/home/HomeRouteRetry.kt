/*
 * Invoking it simply calls viewModel.onRetry, with no arguments.
 */
package uz.vizzano.sifatnazoratchi.feature.home

internal class HomeRouteRetry(
    private val viewModel: HomeViewModel,
) : Function0<Unit> {
  public override operator fun invoke() {
    viewModel.onRetry()
  }
}
