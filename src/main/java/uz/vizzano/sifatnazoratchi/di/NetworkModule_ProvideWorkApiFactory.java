/*
 * Supplies a WorkApi by resolving a Retrofit from its provider and handing it to the NetworkModule
 * singleton's provideWorkApi.
 */
package uz.vizzano.sifatnazoratchi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import uz.vizzano.sifatnazoratchi.data.work.remote.WorkApi;

public final class NetworkModule_ProvideWorkApiFactory implements Factory<WorkApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideWorkApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WorkApi get() {
    // Resolves the Retrofit again on each call; this factory holds no instance of its own.
    return provideWorkApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideWorkApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideWorkApiFactory(retrofitProvider);
  }

  public static WorkApi provideWorkApi(Retrofit retrofit) {
    // A null module result raises NullPointerException rather than reaching callers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWorkApi(retrofit));
  }
}
