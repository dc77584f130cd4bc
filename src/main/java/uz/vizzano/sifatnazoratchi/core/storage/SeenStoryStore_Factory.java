package uz.vizzano.sifatnazoratchi.core.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SeenStoryStore_Factory implements Factory<SeenStoryStore> {
  private final Provider<Context> contextProvider;

  private SeenStoryStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Each get() reads the Context provider again and returns a new SeenStoryStore, not a cached
   * one.
   */
  @Override
  public SeenStoryStore get() {
    return newInstance(contextProvider.get());
  }

  public static SeenStoryStore_Factory create(Provider<Context> contextProvider) {
    return new SeenStoryStore_Factory(contextProvider);
  }

  /**
   * The caller decides which Context is passed, since it goes straight into the store's
   * constructor.
   */
  public static SeenStoryStore newInstance(Context context) {
    return new SeenStoryStore(context);
  }
}
