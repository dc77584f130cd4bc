package uz.vizzano.sifatnazoratchi.core.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushNotifier_Factory implements Factory<PushNotifier> {
  private final Provider<Context> contextProvider;

  private PushNotifier_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * The Context is fetched on every get() and never cached, so each call yields a separate
   * PushNotifier.
   */
  @Override
  public PushNotifier get() {
    return newInstance(contextProvider.get());
  }

  public static PushNotifier_Factory create(Provider<Context> contextProvider) {
    return new PushNotifier_Factory(contextProvider);
  }

  /**
   * This lets callers that already hold a Context build the notifier without going through a
   * provider.
   */
  public static PushNotifier newInstance(Context context) {
    return new PushNotifier(context);
  }
}
