/*
 * Supplies StepCounter objects to Dagger: the factory keeps one Context provider, and get() asks
 * it for a Context and builds a new StepCounter through newInstance.
 */
package uz.vizzano.sifatnazoratchi.data.device;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StepCounter_Factory implements Factory<StepCounter> {
  private final Provider<Context> contextProvider;

  private StepCounter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StepCounter get() {
    return newInstance(contextProvider.get());
  }

  public static StepCounter_Factory create(Provider<Context> contextProvider) {
    return new StepCounter_Factory(contextProvider);
  }

  /**
   * This static path lets callers that already hold a Context build a StepCounter without going
   * through the provider.
   */
  public static StepCounter newInstance(Context context) {
    return new StepCounter(context);
  }
}
