/*
 * Gives Dagger UsageCollector objects: the factory holds a Context provider, and get() fetches a
 * Context from it and builds a fresh UsageCollector through newInstance.
 */
package uz.vizzano.sifatnazoratchi.data.device;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UsageCollector_Factory implements Factory<UsageCollector> {
  private final Provider<Context> contextProvider;

  private UsageCollector_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UsageCollector get() {
    // A new UsageCollector is constructed on every call, and nothing is cached here.
    return newInstance(contextProvider.get());
  }

  public static UsageCollector_Factory create(Provider<Context> contextProvider) {
    return new UsageCollector_Factory(contextProvider);
  }

  public static UsageCollector newInstance(Context context) {
    return new UsageCollector(context);
  }
}
