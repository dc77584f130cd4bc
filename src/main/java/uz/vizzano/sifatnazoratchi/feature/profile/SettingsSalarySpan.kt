/*
 * Returns null for any item; its Nothing? type permits no other result.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

object SettingsSalarySpan : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
