/*
 * Registers SessionViewModel in two Dagger maps keyed by its class via LazyClassKey. BindsModule
 * supplies the instance as a ViewModel, and KeyModule adds a true flag under the same key. Private
 * constructors block instantiation.
 */
package uz.vizzano.sifatnazoratchi.feature.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionViewModel_HiltModules {
  private SessionViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SessionViewModel.class)
    public abstract ViewModel binds(SessionViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SessionViewModel.class)
    public static boolean provide() {
      // Only marks that the key is present, so it is always true.
      return true;
    }
  }
}
