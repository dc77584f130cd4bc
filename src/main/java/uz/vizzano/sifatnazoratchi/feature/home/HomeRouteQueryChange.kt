/*
 * Passes every query string it is invoked with to viewModel.onQueryChange.
 */
package uz.vizzano.sifatnazoratchi.feature.home

internal class HomeRouteQueryChange(
    private val viewModel: HomeViewModel,
) : Function1<String, Unit> {
  public override operator fun invoke(query: String) {
    viewModel.onQueryChange(query)
  }
}
