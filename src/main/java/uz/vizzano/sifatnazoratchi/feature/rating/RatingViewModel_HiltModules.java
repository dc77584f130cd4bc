/*
 * Adds RatingViewModel to two Dagger multibinding maps, each keyed lazily by its class.
 * BindsModule puts the injected instance in as a ViewModel value, and KeyModule puts the constant
 * true under the same key.
 */
package uz.vizzano.sifatnazoratchi.feature.rating;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RatingViewModel_HiltModules {
  private RatingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RatingViewModel.class)
    public abstract ViewModel binds(RatingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RatingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
