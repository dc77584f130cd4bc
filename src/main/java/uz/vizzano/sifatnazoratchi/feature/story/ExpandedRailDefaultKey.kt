/*
 * Key function that returns null for every item.
 */
package uz.vizzano.sifatnazoratchi.feature.story

private object ExpandedRailDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
