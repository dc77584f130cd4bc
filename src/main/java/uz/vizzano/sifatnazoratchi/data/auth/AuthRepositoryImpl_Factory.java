package uz.vizzano.sifatnazoratchi.data.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;
import uz.vizzano.sifatnazoratchi.data.auth.remote.AuthApi;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<AuthApi> apiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Json> jsonProvider;

  private AuthRepositoryImpl_Factory(Provider<AuthApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<Context> contextProvider,
      Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.contextProvider = contextProvider;
    this.jsonProvider = jsonProvider;
  }

  /**
   * Each of the four providers is called once per get(). Instances are shared across repositories
   * only if their provider is scoped.
   */
  @Override
  public AuthRepositoryImpl get() {
    return newInstance(apiProvider.get(), tokenStoreProvider.get(), contextProvider.get(),
        jsonProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(Provider<AuthApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<Context> contextProvider,
      Provider<Json> jsonProvider) {
    return new AuthRepositoryImpl_Factory(apiProvider, tokenStoreProvider, contextProvider, jsonProvider);
  }

  /**
   * Argument order must mirror AuthRepositoryImpl's constructor: api, token store, context, json.
   */
  public static AuthRepositoryImpl newInstance(AuthApi api, TokenStore tokenStore, Context context,
      Json json) {
    return new AuthRepositoryImpl(api, tokenStore, context, json);
  }
}
