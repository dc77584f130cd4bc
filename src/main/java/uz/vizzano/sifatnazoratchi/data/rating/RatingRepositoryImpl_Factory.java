/*
 * Builds RatingRepositoryImpl objects for Dagger from a RatingApi provider and a Json provider,
 * with no Context involved. create stores both providers, and each get() resolves them and calls
 * the constructor through newInstance.
 */
package uz.vizzano.sifatnazoratchi.data.rating;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import uz.vizzano.sifatnazoratchi.data.rating.remote.RatingApi;

public final class RatingRepositoryImpl_Factory implements Factory<RatingRepositoryImpl> {
  private final Provider<RatingApi> apiProvider;

  private final Provider<Json> jsonProvider;

  private RatingRepositoryImpl_Factory(Provider<RatingApi> apiProvider,
      Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public RatingRepositoryImpl get() {
    // Every call yields a new repository, and the api is requested before the json.
    return newInstance(apiProvider.get(), jsonProvider.get());
  }

  public static RatingRepositoryImpl_Factory create(Provider<RatingApi> apiProvider,
      Provider<Json> jsonProvider) {
    return new RatingRepositoryImpl_Factory(apiProvider, jsonProvider);
  }

  public static RatingRepositoryImpl newInstance(RatingApi api, Json json) {
    return new RatingRepositoryImpl(api, json);
  }
}
