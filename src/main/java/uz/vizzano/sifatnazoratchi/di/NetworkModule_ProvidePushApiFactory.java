/*
 * Supplies a PushApi by taking a Retrofit from the injected provider and passing it to the
 * NetworkModule singleton's providePushApi.
 */
package uz.vizzano.sifatnazoratchi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import uz.vizzano.sifatnazoratchi.data.push.remote.PushApi;

public final class NetworkModule_ProvidePushApiFactory implements Factory<PushApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvidePushApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PushApi get() {
    // Resolves the Retrofit afresh on every call; nothing is cached in this factory.
    return providePushApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePushApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePushApiFactory(retrofitProvider);
  }

  public static PushApi providePushApi(Retrofit retrofit) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePushApi(retrofit));
  }
}
