/*
 * Builds DefectsViewModel instances for Dagger from three providers: DefectRepository,
 * WorkRepository and PushEventBus. create captures the providers once. Each get call then asks
 * every provider for a value in that order and hands the three values to newInstance, which calls
 * the view model constructor.
 */
package uz.vizzano.sifatnazoratchi.feature.defects;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.push.PushEventBus;
import uz.vizzano.sifatnazoratchi.data.defect.DefectRepository;
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository;

public final class DefectsViewModel_Factory implements Factory<DefectsViewModel> {
  private final Provider<DefectRepository> repositoryProvider;

  private final Provider<WorkRepository> workRepositoryProvider;

  private final Provider<PushEventBus> pushEventBusProvider;

  private DefectsViewModel_Factory(Provider<DefectRepository> repositoryProvider,
      Provider<WorkRepository> workRepositoryProvider,
      Provider<PushEventBus> pushEventBusProvider) {
    this.repositoryProvider = repositoryProvider;
    this.workRepositoryProvider = workRepositoryProvider;
    this.pushEventBusProvider = pushEventBusProvider;
  }

  @Override
  public DefectsViewModel get() {
    // The providers are queried on every call, so whether two view models share a repository or
    // bus depends on how each provider is scoped.
    return newInstance(repositoryProvider.get(), workRepositoryProvider.get(), pushEventBusProvider.get());
  }

  public static DefectsViewModel_Factory create(Provider<DefectRepository> repositoryProvider,
      Provider<WorkRepository> workRepositoryProvider,
      Provider<PushEventBus> pushEventBusProvider) {
    return new DefectsViewModel_Factory(repositoryProvider, workRepositoryProvider, pushEventBusProvider);
  }

  /**
   * The argument order must match the DefectsViewModel constructor: defect repository, then work
   * repository, then push event bus.
   */
  public static DefectsViewModel newInstance(DefectRepository repository,
      WorkRepository workRepository, PushEventBus pushEventBus) {
    return new DefectsViewModel(repository, workRepository, pushEventBus);
  }
}
