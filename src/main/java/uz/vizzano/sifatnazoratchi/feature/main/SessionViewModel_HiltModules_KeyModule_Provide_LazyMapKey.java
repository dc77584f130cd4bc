/*
 * Holds the class name string keying the KeyModule entry for SessionViewModel.
 */
package uz.vizzano.sifatnazoratchi.feature.main;

public final class SessionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.main.SessionViewModel";

  static SessionViewModel keepFieldType;
}
