/*
 * Supplies the OkHttpClient: get pulls the TokenStore from its provider and passes it to the
 * NetworkModule singleton, which builds the client around it.
 */
package uz.vizzano.sifatnazoratchi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;

public final class NetworkModule_ProvideOkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<TokenStore> tokenStoreProvider;

  private NetworkModule_ProvideOkHttpFactory(Provider<TokenStore> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public OkHttpClient get() {
    // The TokenStore is fetched on each call, and each call invokes the module again with it.
    return provideOkHttp(tokenStoreProvider.get());
  }

  public static NetworkModule_ProvideOkHttpFactory create(Provider<TokenStore> tokenStoreProvider) {
    return new NetworkModule_ProvideOkHttpFactory(tokenStoreProvider);
  }

  public static OkHttpClient provideOkHttp(TokenStore tokenStore) {
    // Rejects a null client with NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttp(tokenStore));
  }
}
