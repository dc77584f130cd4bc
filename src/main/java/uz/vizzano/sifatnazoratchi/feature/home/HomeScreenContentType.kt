package uz.vizzano.sifatnazoratchi.feature.home

import uz.vizzano.sifatnazoratchi.domain.work.WorkOrder

/**
 * Maps a list index to the content type of the order at that index.
 */
class HomeScreenContentType(
    private val contentType: Function1<WorkOrder, Any?>,
    private val orders: List<WorkOrder>,
) : Function1<Int, Any?> {
  /**
   * Throws for an index outside orders; a null content type is allowed.
   */
  public override operator fun invoke(index: Int) = contentType(orders.get(index))
}
