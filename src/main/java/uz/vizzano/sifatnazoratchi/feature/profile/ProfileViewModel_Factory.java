/*
 * Builds ProfileViewModel objects from four providers: a profile repository, an activity
 * repository, a work repository and a token store. create stores the providers. get asks each
 * provider for a value in constructor order and passes the values to newInstance, which calls the
 * constructor directly.
 */
package uz.vizzano.sifatnazoratchi.feature.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;
import uz.vizzano.sifatnazoratchi.data.device.ActivityRepository;
import uz.vizzano.sifatnazoratchi.data.profile.ProfileRepository;
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  /**
   * The fields hold providers rather than values, so each get call fetches its dependencies again.
   * Whether those are new or shared objects depends on how the providers are scoped.
   */
  private final Provider<ProfileRepository> repositoryProvider;

  private final Provider<ActivityRepository> activityRepositoryProvider;

  private final Provider<WorkRepository> workRepositoryProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private ProfileViewModel_Factory(Provider<ProfileRepository> repositoryProvider,
      Provider<ActivityRepository> activityRepositoryProvider,
      Provider<WorkRepository> workRepositoryProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.activityRepositoryProvider = activityRepositoryProvider;
    this.workRepositoryProvider = workRepositoryProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Returns a new ProfileViewModel on every call; this factory caches nothing.
    return newInstance(repositoryProvider.get(), activityRepositoryProvider.get(), workRepositoryProvider.get(), tokenStoreProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<ProfileRepository> repositoryProvider,
      Provider<ActivityRepository> activityRepositoryProvider,
      Provider<WorkRepository> workRepositoryProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new ProfileViewModel_Factory(repositoryProvider, activityRepositoryProvider, workRepositoryProvider, tokenStoreProvider);
  }

  /**
   * Lets a caller that already holds all four dependencies build the view model without going
   * through providers.
   */
  public static ProfileViewModel newInstance(ProfileRepository repository,
      ActivityRepository activityRepository, WorkRepository workRepository, TokenStore tokenStore) {
    return new ProfileViewModel(repository, activityRepository, workRepository, tokenStore);
  }
}
