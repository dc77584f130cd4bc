/*
 * Key function that ignores its item and always returns null.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

val NullItemKey: (Any?) -> Any? = { null }
