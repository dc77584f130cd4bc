/*
 * Ties ChatListViewModel's class name, the key-map string, to a field declared with that type.
 */
package uz.vizzano.sifatnazoratchi.feature.chat;

public final class ChatListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChatListViewModel keepFieldType;

  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.chat.ChatListViewModel";
}
