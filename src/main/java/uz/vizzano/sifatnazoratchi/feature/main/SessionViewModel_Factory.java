/*
 * Builds SessionViewModel instances for Dagger from four providers: AuthRepository,
 * PushRepository, RealtimeClient and TokenStore. create captures the providers once. Each get call
 * then asks every provider for a value in that order and passes the four values through
 * newInstance to the view model constructor, so a new view model is built per call.
 */
package uz.vizzano.sifatnazoratchi.feature.main;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient;
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;
import uz.vizzano.sifatnazoratchi.data.auth.AuthRepository;
import uz.vizzano.sifatnazoratchi.data.push.PushRepository;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<PushRepository> pushRepositoryProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  /**
   * Private, so instances are made only through create.
   */
  private SessionViewModel_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.pushRepositoryProvider = pushRepositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public SessionViewModel get() {
    // The providers are queried afresh on every call, so whether the view models share a client or
    // token store depends on how each provider is scoped.
    return newInstance(repositoryProvider.get(), pushRepositoryProvider.get(), realtimeClientProvider.get(), tokenStoreProvider.get());
  }

  public static SessionViewModel_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<PushRepository> pushRepositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new SessionViewModel_Factory(repositoryProvider, pushRepositoryProvider, realtimeClientProvider, tokenStoreProvider);
  }

  /**
   * The argument order must match the SessionViewModel constructor: auth repository, push
   * repository, realtime client, then token store. This lets callers build the view model directly
   * from instances they already hold.
   */
  public static SessionViewModel newInstance(AuthRepository repository,
      PushRepository pushRepository, RealtimeClient realtimeClient, TokenStore tokenStore) {
    return new SessionViewModel(repository, pushRepository, realtimeClient, tokenStore);
  }
}
