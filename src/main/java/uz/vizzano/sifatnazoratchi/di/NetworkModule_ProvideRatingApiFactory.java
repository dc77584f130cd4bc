/*
 * Supplies a RatingApi: get fetches a Retrofit from its provider and leaves construction to the
 * NetworkModule singleton.
 */
package uz.vizzano.sifatnazoratchi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import uz.vizzano.sifatnazoratchi.data.rating.remote.RatingApi;

public final class NetworkModule_ProvideRatingApiFactory implements Factory<RatingApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideRatingApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RatingApi get() {
    // Each call reads the provider again and invokes the module again, so callers that need one
    // shared instance must scope it elsewhere.
    return provideRatingApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideRatingApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideRatingApiFactory(retrofitProvider);
  }

  public static RatingApi provideRatingApi(Retrofit retrofit) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRatingApi(retrofit));
  }
}
