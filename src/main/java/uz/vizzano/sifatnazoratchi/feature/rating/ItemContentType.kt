package uz.vizzano.sifatnazoratchi.feature.rating

import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry

/** Maps an index to the content type of the item at that position. */
internal class ItemContentType(
  private val contentType: (RatingEntry) -> Any?,
  private val items: List<RatingEntry>,
) : (Int) -> Any? {
  /**
   * Reads the same items list as the content, so indices line up.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
