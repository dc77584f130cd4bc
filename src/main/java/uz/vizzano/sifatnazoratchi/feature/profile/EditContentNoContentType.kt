/*
 * Returns null for every item, so no content type is ever supplied.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

class EditContentNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
