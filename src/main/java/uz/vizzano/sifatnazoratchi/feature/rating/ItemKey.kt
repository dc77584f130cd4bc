package uz.vizzano.sifatnazoratchi.feature.rating

import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry

/** Maps an index to the key of the item at that position. */
internal class ItemKey(
  private val key: (RatingEntry) -> Any?,
  private val items: List<RatingEntry>,
) : (Int) -> Any? {
  /**
   * Index must fall within items; otherwise the lookup throws.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
