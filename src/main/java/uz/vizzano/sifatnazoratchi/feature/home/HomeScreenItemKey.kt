package uz.vizzano.sifatnazoratchi.feature.home

import uz.vizzano.sifatnazoratchi.domain.work.WorkOrder

/**
 * Maps a list index to the key of the order at that index.
 */
class HomeScreenItemKey(
    private val key: Function1<WorkOrder, Any>,
    private val orders: List<WorkOrder>,
) : Function1<Int, Any> {
  /**
   * Throws for an index outside orders; keys must be unique within the list.
   */
  public override operator fun invoke(index: Int) = key(orders.get(index))
}
