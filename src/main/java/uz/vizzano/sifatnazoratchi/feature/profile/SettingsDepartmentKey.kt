/*
 * Gives the non-null key of items[index]; out-of-range indexes throw.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

class SettingsDepartmentKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
