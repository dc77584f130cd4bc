package uz.vizzano.sifatnazoratchi.feature.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Contains the Dagger Hilt modules used to create this ViewModel's {@link androidx.lifecycle.ViewModel}.
 */
public final class ChatListViewModel_HiltModules {
  private ChatListViewModel_HiltModules() {
  }

  /**
   * Module which binds the ViewModel to the map of all ViewModels.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts ChatListViewModel into the ViewModel map, keyed by the class name string that
     * lazyClassKeyName must match.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ChatListViewModel.class)
    public abstract ViewModel binds(ChatListViewModel vm);
  }

  /**
   * Module which provides the ViewModel key.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChatListViewModel.class)
    public static boolean provide() {
      // Only a marker; the key's presence matters, so the value is always true.
      return true;
    }
  }
}
