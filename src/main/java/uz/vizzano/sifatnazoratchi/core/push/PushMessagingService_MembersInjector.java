package uz.vizzano.sifatnazoratchi.core.push;

import dagger.MembersInjector;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.data.push.PushRepository;

public final class PushMessagingService_MembersInjector implements MembersInjector<PushMessagingService> {
  private final Provider<PushRepository> repositoryProvider;

  private final Provider<PushNotifier> notifierProvider;

  private final Provider<PushEventBus> eventBusProvider;

  private PushMessagingService_MembersInjector(Provider<PushRepository> repositoryProvider,
      Provider<PushNotifier> notifierProvider, Provider<PushEventBus> eventBusProvider) {
    this.repositoryProvider = repositoryProvider;
    this.notifierProvider = notifierProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Providers are resolved at injection time, so each call fetches the current instances. Whether
   * they are shared depends on how each provider is scoped.
   */
  @Override
  public void injectMembers(PushMessagingService instance) {
    injectRepository(instance, repositoryProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  public static MembersInjector<PushMessagingService> create(
      Provider<PushRepository> repositoryProvider, Provider<PushNotifier> notifierProvider,
      Provider<PushEventBus> eventBusProvider) {
    return new PushMessagingService_MembersInjector(repositoryProvider, notifierProvider, eventBusProvider);
  }

  /**
   * These static setters assign the fields directly, so the service's fields must stay non-private
   * and reachable from this package.
   */
  public static void injectRepository(PushMessagingService instance,
      PushRepository repository) {
    instance.repository = repository;
  }

  public static void injectNotifier(PushMessagingService instance, PushNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectEventBus(PushMessagingService instance, PushEventBus eventBus) {
    instance.eventBus = eventBus;
  }
}
