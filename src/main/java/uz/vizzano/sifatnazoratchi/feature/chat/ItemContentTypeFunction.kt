/*
 * Maps an index to its item's content type through the given lambda.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
