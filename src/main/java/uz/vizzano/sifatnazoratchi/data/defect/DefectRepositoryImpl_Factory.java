package uz.vizzano.sifatnazoratchi.data.defect;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;
import uz.vizzano.sifatnazoratchi.data.defect.remote.DefectApi;

public final class DefectRepositoryImpl_Factory implements Factory<DefectRepositoryImpl> {
  private final Provider<DefectApi> apiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Providers are stored unresolved, so building this factory has no side effects on the token
   * store or API.
   */
  private DefectRepositoryImpl_Factory(Provider<DefectApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DefectRepositoryImpl get() {
    return newInstance(apiProvider.get(), tokenStoreProvider.get(), jsonProvider.get());
  }

  public static DefectRepositoryImpl_Factory create(Provider<DefectApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<Json> jsonProvider) {
    return new DefectRepositoryImpl_Factory(apiProvider, tokenStoreProvider, jsonProvider);
  }

  /**
   * Argument order matches DefectRepositoryImpl's constructor. Adding a dependency means updating
   * the field, constructor, create() and this method together.
   */
  public static DefectRepositoryImpl newInstance(DefectApi api, TokenStore tokenStore, Json json) {
    return new DefectRepositoryImpl(api, tokenStore, json);
  }
}
