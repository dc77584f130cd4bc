/*
 * Supplies a BroadcastAuthApi to the dependency graph: get pulls a Retrofit from its provider and
 * hands it to the NetworkModule singleton, which builds the API.
 */
package uz.vizzano.sifatnazoratchi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import uz.vizzano.sifatnazoratchi.core.realtime.BroadcastAuthApi;

public final class NetworkModule_ProvideBroadcastAuthApiFactory implements Factory<BroadcastAuthApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideBroadcastAuthApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BroadcastAuthApi get() {
    // Asks the provider for a Retrofit on every call, so no API instance is cached here.
    return provideBroadcastAuthApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideBroadcastAuthApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBroadcastAuthApiFactory(retrofitProvider);
  }

  public static BroadcastAuthApi provideBroadcastAuthApi(Retrofit retrofit) {
    // Fails with a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBroadcastAuthApi(retrofit));
  }
}
