/*
 * Registers DefectsViewModel in two Dagger maps keyed by its class through LazyClassKey.
 * BindsModule puts the instance into the ViewModel map, and KeyModule adds a true flag under the
 * same key. Private constructors block instantiation.
 */
package uz.vizzano.sifatnazoratchi.feature.defects;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DefectsViewModel_HiltModules {
  private DefectsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DefectsViewModel.class)
    public abstract ViewModel binds(DefectsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DefectsViewModel.class)
    public static boolean provide() {
      // The value only marks that the key is present, so it is always true.
      return true;
    }
  }
}
