/*
 * Holds OrderDetailViewModel's fully qualified class name as the string key for KeyModule's map
 * entry.
 */
package uz.vizzano.sifatnazoratchi.feature.orderdetail;

public final class OrderDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OrderDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.orderdetail.OrderDetailViewModel";
}
