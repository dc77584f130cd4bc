/*
 * Supplies PushRepositoryImpl objects to Dagger from a Context, a PushApi and a TokenStore
 * provider. create records the three providers, and each get() reads them and passes the values on
 * to newInstance. The Context comes first here because newInstance forwards the arguments to the
 * constructor by position.
 */
package uz.vizzano.sifatnazoratchi.data.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;
import uz.vizzano.sifatnazoratchi.data.push.remote.PushApi;

public final class PushRepositoryImpl_Factory implements Factory<PushRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PushApi> apiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private PushRepositoryImpl_Factory(Provider<Context> contextProvider, Provider<PushApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public PushRepositoryImpl get() {
    return newInstance(contextProvider.get(), apiProvider.get(), tokenStoreProvider.get());
  }

  public static PushRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<PushApi> apiProvider, Provider<TokenStore> tokenStoreProvider) {
    return new PushRepositoryImpl_Factory(contextProvider, apiProvider, tokenStoreProvider);
  }

  /**
   * Takes already resolved dependencies, so callers outside the provider graph can build a
   * repository with their own Context, PushApi and TokenStore.
   */
  public static PushRepositoryImpl newInstance(Context context, PushApi api,
      TokenStore tokenStore) {
    return new PushRepositoryImpl(context, api, tokenStore);
  }
}
