/*
 * Adapts an item-based key lambda to an index-based one by applying it to items[index].
 */
package uz.vizzano.sifatnazoratchi.feature.story

private class ExpandedRailKeyFn(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
