/*
 * Creates ChatListViewModel instances by resolving a ChatRepository and a RealtimeClient from
 * their providers and passing them to the constructor through newInstance.
 */
package uz.vizzano.sifatnazoratchi.feature.chat;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient;
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository;

public final class ChatListViewModel_Factory implements Factory<ChatListViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private ChatListViewModel_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider) {
    this.repositoryProvider = repositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
  }

  @Override
  public ChatListViewModel get() {
    // The repository is resolved first, then the realtime client; each call builds a separate
    // ViewModel.
    return newInstance(repositoryProvider.get(), realtimeClientProvider.get());
  }

  public static ChatListViewModel_Factory create(Provider<ChatRepository> repositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider) {
    // Providers are kept as given and read only when get runs.
    return new ChatListViewModel_Factory(repositoryProvider, realtimeClientProvider);
  }

  /**
   * Lets callers that already hold both dependencies construct the ViewModel without providers.
   */
  public static ChatListViewModel newInstance(ChatRepository repository,
      RealtimeClient realtimeClient) {
    return new ChatListViewModel(repository, realtimeClient);
  }
}
