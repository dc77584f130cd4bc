/*
 * Supplies a StepsApi by resolving a Retrofit from its provider and handing it to the
 * NetworkModule singleton's provideStepsApi.
 */
package uz.vizzano.sifatnazoratchi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import uz.vizzano.sifatnazoratchi.data.device.remote.StepsApi;

public final class NetworkModule_ProvideStepsApiFactory implements Factory<StepsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideStepsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StepsApi get() {
    // Runs the module method on every call; no result is kept between calls.
    return provideStepsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideStepsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideStepsApiFactory(retrofitProvider);
  }

  /**
   * Static path for callers that already hold a Retrofit; a null result throws
   * NullPointerException.
   */
  public static StepsApi provideStepsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStepsApi(retrofit));
  }
}
