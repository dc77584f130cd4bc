package uz.vizzano.sifatnazoratchi.feature.profile

// Content type of the activity list items: always null.
object ActivityNullContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so any row can reuse another's layout.
     */
    override fun invoke(item: Any?) = null
}
