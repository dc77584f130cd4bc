package uz.vizzano.sifatnazoratchi.core.tracking;

import dagger.MembersInjector;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<TokenStore> tokenStoreProvider;

  private BootReceiver_MembersInjector(Provider<TokenStore> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }

  /**
   * Only tokenStore is set. Any other field on the receiver keeps whatever value it already had.
   */
  @Override
  public void injectMembers(BootReceiver instance) {
    injectTokenStore(instance, tokenStoreProvider.get());
  }

  public static MembersInjector<BootReceiver> create(Provider<TokenStore> tokenStoreProvider) {
    return new BootReceiver_MembersInjector(tokenStoreProvider);
  }

  /**
   * Assigns the field directly, so tokenStore must not become private.
   */
  public static void injectTokenStore(BootReceiver instance, TokenStore tokenStore) {
    instance.tokenStore = tokenStore;
  }
}
