/*
 * Links ChatDetailViewModel's class name, used as a string map key, to a field of that type.
 */
package uz.vizzano.sifatnazoratchi.feature.chat;

public final class ChatDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChatDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.chat.ChatDetailViewModel";
}
