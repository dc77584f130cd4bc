/*
 * Builds ChatDetailViewModel instances: get resolves a ChatRepository and a RealtimeClient from
 * their providers and passes both to the constructor through newInstance.
 */
package uz.vizzano.sifatnazoratchi.feature.chat;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient;
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository;

public final class ChatDetailViewModel_Factory implements Factory<ChatDetailViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private ChatDetailViewModel_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider) {
    this.repositoryProvider = repositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
  }

  @Override
  public ChatDetailViewModel get() {
    // Resolves the repository before the realtime client, then constructs the ViewModel, so every
    // call returns a separate instance.
    return newInstance(repositoryProvider.get(), realtimeClientProvider.get());
  }

  public static ChatDetailViewModel_Factory create(Provider<ChatRepository> repositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider) {
    // Stores the two providers as given; they are read only when get is called.
    return new ChatDetailViewModel_Factory(repositoryProvider, realtimeClientProvider);
  }

  /**
   * Direct path for callers that already hold both dependencies.
   */
  public static ChatDetailViewModel newInstance(ChatRepository repository,
      RealtimeClient realtimeClient) {
    return new ChatDetailViewModel(repository, realtimeClient);
  }
}
