/*
 * Creates WorkRepositoryImpl objects for Dagger from a WorkApi, a TokenStore and a Json provider.
 * create stores the three providers, and each get() resolves them in that order and forwards the
 * values to newInstance, which calls the constructor. Any reordering of the fields or arguments
 * must still match the constructor, since the arguments are passed by position.
 */
package uz.vizzano.sifatnazoratchi.data.work;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;
import uz.vizzano.sifatnazoratchi.data.work.remote.WorkApi;

public final class WorkRepositoryImpl_Factory implements Factory<WorkRepositoryImpl> {
  private final Provider<WorkApi> apiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<Json> jsonProvider;

  private WorkRepositoryImpl_Factory(Provider<WorkApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public WorkRepositoryImpl get() {
    // A fresh repository is built on every call with whatever values the providers return.
    return newInstance(apiProvider.get(), tokenStoreProvider.get(), jsonProvider.get());
  }

  public static WorkRepositoryImpl_Factory create(Provider<WorkApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<Json> jsonProvider) {
    return new WorkRepositoryImpl_Factory(apiProvider, tokenStoreProvider, jsonProvider);
  }

  public static WorkRepositoryImpl newInstance(WorkApi api, TokenStore tokenStore, Json json) {
    return new WorkRepositoryImpl(api, tokenStore, json);
  }
}
