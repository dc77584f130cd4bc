/*
 * Holds ProfileViewModel's fully qualified class name as the string key for KeyModule's map entry.
 */
package uz.vizzano.sifatnazoratchi.feature.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.profile.ProfileViewModel";
}
