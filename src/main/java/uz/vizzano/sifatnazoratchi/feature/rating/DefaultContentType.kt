package uz.vizzano.sifatnazoratchi.feature.rating

/** Default content type: every item gets `null`. */
internal object DefaultContentType : (Any?) -> Nothing? {
  /**
   * All items share one null type, so any row can reuse another's composition.
   */
  override fun invoke(value: Any?): Nothing? = null
}
