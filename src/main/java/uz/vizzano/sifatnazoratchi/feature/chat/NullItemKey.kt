/*
 * Key function that returns null for any item passed in.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
