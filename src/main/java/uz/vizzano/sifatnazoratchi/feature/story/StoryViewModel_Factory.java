/*
 * Builds StoryViewModel objects from four providers: a story repository, a chat repository, a
 * seen-story store and a realtime client. create stores the providers. get asks each provider for
 * a value in constructor order and passes the values to newInstance, which calls the constructor
 * directly.
 */
package uz.vizzano.sifatnazoratchi.feature.story;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient;
import uz.vizzano.sifatnazoratchi.core.storage.SeenStoryStore;
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository;
import uz.vizzano.sifatnazoratchi.data.story.StoryRepository;

public final class StoryViewModel_Factory implements Factory<StoryViewModel> {
  /**
   * The fields hold providers rather than values, so each get call fetches its dependencies again.
   * Whether the store or the realtime client is shared depends on how those providers are scoped.
   */
  private final Provider<StoryRepository> repositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<SeenStoryStore> seenStoriesProvider;

  private final Provider<RealtimeClient> realtimeProvider;

  private StoryViewModel_Factory(Provider<StoryRepository> repositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<SeenStoryStore> seenStoriesProvider, Provider<RealtimeClient> realtimeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.seenStoriesProvider = seenStoriesProvider;
    this.realtimeProvider = realtimeProvider;
  }

  @Override
  public StoryViewModel get() {
    // Returns a new StoryViewModel on every call; this factory caches nothing.
    return newInstance(repositoryProvider.get(), chatRepositoryProvider.get(), seenStoriesProvider.get(), realtimeProvider.get());
  }

  public static StoryViewModel_Factory create(Provider<StoryRepository> repositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<SeenStoryStore> seenStoriesProvider, Provider<RealtimeClient> realtimeProvider) {
    return new StoryViewModel_Factory(repositoryProvider, chatRepositoryProvider, seenStoriesProvider, realtimeProvider);
  }

  /**
   * Lets a caller that already holds all four dependencies build the view model without providers.
   */
  public static StoryViewModel newInstance(StoryRepository repository,
      ChatRepository chatRepository, SeenStoryStore seenStories, RealtimeClient realtime) {
    return new StoryViewModel(repository, chatRepository, seenStories, realtime);
  }
}
