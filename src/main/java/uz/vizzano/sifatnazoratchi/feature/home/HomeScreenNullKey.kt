package uz.vizzano.sifatnazoratchi.feature.home

/**
 * Default content type of a lazy list item: none.
 */
object HomeScreenNullKey : Function1<Any?, Nothing?> {
  /**
   * Ignores the item, so every item shares the same null content type.
   */
  public override operator fun invoke(item: Any?): Nothing? {
    return null
  }
}
