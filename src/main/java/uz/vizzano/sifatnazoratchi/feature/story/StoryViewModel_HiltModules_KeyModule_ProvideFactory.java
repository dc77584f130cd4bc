/*
 * Wraps KeyModule.provide as a Factory of Boolean that keeps no state and returns true on every
 * call.
 */
package uz.vizzano.sifatnazoratchi.feature.story;

import dagger.internal.Factory;

public final class StoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call returns the one shared instance, which is built when the nested holder class is
   * first initialized.
   */
  public static StoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StoryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
