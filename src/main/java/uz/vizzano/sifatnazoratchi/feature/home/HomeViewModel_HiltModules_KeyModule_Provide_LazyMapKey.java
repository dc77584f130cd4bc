/*
 * Holds the class name string keying the KeyModule entry for HomeViewModel.
 */
package uz.vizzano.sifatnazoratchi.feature.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
