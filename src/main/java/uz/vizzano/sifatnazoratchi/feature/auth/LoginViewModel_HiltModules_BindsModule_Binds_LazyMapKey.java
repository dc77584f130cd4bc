/*
 * Pairs LoginViewModel's class name, used as a string map key, with a field of that type.
 */
package uz.vizzano.sifatnazoratchi.feature.auth;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LoginViewModel keepFieldType;

  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.auth.LoginViewModel";
}
