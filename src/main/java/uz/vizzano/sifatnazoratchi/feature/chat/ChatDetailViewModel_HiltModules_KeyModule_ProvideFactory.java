/*
 * Supplies the constant true that marks ChatDetailViewModel in the key map, through one shared
 * factory that holds no state.
 */
package uz.vizzano.sifatnazoratchi.feature.chat;

import dagger.internal.Factory;

public final class ChatDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is initialised on first use, so the single instance is created lazily, and
    // class loading makes that thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ChatDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
