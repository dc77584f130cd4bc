/*
 * Supplies a DefectApi: get takes a Retrofit from the injected provider and passes it to the
 * NetworkModule singleton, and the result is checked for null.
 */
package uz.vizzano.sifatnazoratchi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import uz.vizzano.sifatnazoratchi.data.defect.remote.DefectApi;

public final class NetworkModule_ProvideDefectApiFactory implements Factory<DefectApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideDefectApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DefectApi get() {
    // Calls the module again on every call; any caching belongs to whatever wraps this factory.
    return provideDefectApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideDefectApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideDefectApiFactory(retrofitProvider);
  }

  public static DefectApi provideDefectApi(Retrofit retrofit) {
    // A null result raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDefectApi(retrofit));
  }
}
