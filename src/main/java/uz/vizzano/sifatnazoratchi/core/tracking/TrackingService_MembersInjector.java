package uz.vizzano.sifatnazoratchi.core.tracking;

import dagger.MembersInjector;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.data.device.StepCounter;
import uz.vizzano.sifatnazoratchi.data.device.TrackingRepository;

public final class TrackingService_MembersInjector implements MembersInjector<TrackingService> {
  private final Provider<TrackingRepository> repositoryProvider;

  private final Provider<StepCounter> stepCounterProvider;

  private TrackingService_MembersInjector(Provider<TrackingRepository> repositoryProvider,
      Provider<StepCounter> stepCounterProvider) {
    this.repositoryProvider = repositoryProvider;
    this.stepCounterProvider = stepCounterProvider;
  }

  /**
   * Neither setter reads the other field, so this order carries no dependency between the two.
   */
  @Override
  public void injectMembers(TrackingService instance) {
    injectRepository(instance, repositoryProvider.get());
    injectStepCounter(instance, stepCounterProvider.get());
  }

  public static MembersInjector<TrackingService> create(
      Provider<TrackingRepository> repositoryProvider,
      Provider<StepCounter> stepCounterProvider) {
    return new TrackingService_MembersInjector(repositoryProvider, stepCounterProvider);
  }

  public static void injectRepository(TrackingService instance,
      TrackingRepository repository) {
    instance.repository = repository;
  }

  /**
   * Writes the field directly, so stepCounter must stay non-private and visible from this package.
   */
  public static void injectStepCounter(TrackingService instance, StepCounter stepCounter) {
    instance.stepCounter = stepCounter;
  }
}
