/*
 * Maps an index to contentType of items[index]; out-of-range indexes throw.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

class WorkContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
