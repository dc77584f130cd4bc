package uz.vizzano.sifatnazoratchi.feature.profile

// Resolves the content type of the list item at the given index.
class ActivityItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Indexes outside items throw; the index is never clamped or checked first.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
