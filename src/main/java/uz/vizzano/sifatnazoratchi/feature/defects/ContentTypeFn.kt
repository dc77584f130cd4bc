/*
 * Maps a list index to the content type of that index's item.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

class ContentTypeFn(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
