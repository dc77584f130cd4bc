/*
 * Adds StoryViewModel to two Dagger multibinding maps, each keyed lazily by its class. BindsModule
 * puts the injected instance in as a ViewModel value, and KeyModule puts the constant true under
 * the same key.
 */
package uz.vizzano.sifatnazoratchi.feature.story;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StoryViewModel_HiltModules {
  private StoryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StoryViewModel.class)
    public abstract ViewModel binds(StoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
