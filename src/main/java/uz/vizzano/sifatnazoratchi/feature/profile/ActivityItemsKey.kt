package uz.vizzano.sifatnazoratchi.feature.profile

// Resolves the key of the list item at the given index.
class ActivityItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
