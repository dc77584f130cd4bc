/*
 * Holds RatingViewModel's fully qualified class name as the string key for KeyModule's map entry.
 */
package uz.vizzano.sifatnazoratchi.feature.rating;

public final class RatingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RatingViewModel keepFieldType;

  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.rating.RatingViewModel";
}
