/*
 * Builds RatingViewModel objects from a rating repository provider and a chat repository provider.
 * create stores both providers, and get reads one value from each and hands them to newInstance.
 */
package uz.vizzano.sifatnazoratchi.feature.rating;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository;
import uz.vizzano.sifatnazoratchi.data.rating.RatingRepository;

public final class RatingViewModel_Factory implements Factory<RatingViewModel> {
  private final Provider<RatingRepository> repositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private RatingViewModel_Factory(Provider<RatingRepository> repositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public RatingViewModel get() {
    // Both providers are queried again on each call, so every call yields a new RatingViewModel.
    return newInstance(repositoryProvider.get(), chatRepositoryProvider.get());
  }

  public static RatingViewModel_Factory create(Provider<RatingRepository> repositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new RatingViewModel_Factory(repositoryProvider, chatRepositoryProvider);
  }

  /**
   * Calls the constructor directly, for callers that already hold both repositories.
   */
  public static RatingViewModel newInstance(RatingRepository repository,
      ChatRepository chatRepository) {
    return new RatingViewModel(repository, chatRepository);
  }
}
