/*
 * Assembles TrackingRepository objects from five dependencies: a DeviceApi, a TrackingBuffer, a
 * StepCounter, a UsageCollector and a TokenStore. create stores one provider for each, and every
 * get() resolves all five in constructor order before calling newInstance. The provider order and
 * the parameter order must match TrackingRepository's constructor, since newInstance forwards the
 * arguments by position.
 */
package uz.vizzano.sifatnazoratchi.data.device;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.core.storage.TokenStore;
import uz.vizzano.sifatnazoratchi.data.device.remote.DeviceApi;

public final class TrackingRepository_Factory implements Factory<TrackingRepository> {
  private final Provider<DeviceApi> apiProvider;

  private final Provider<TrackingBuffer> bufferProvider;

  private final Provider<StepCounter> stepCounterProvider;

  private final Provider<UsageCollector> usageCollectorProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private TrackingRepository_Factory(Provider<DeviceApi> apiProvider,
      Provider<TrackingBuffer> bufferProvider, Provider<StepCounter> stepCounterProvider,
      Provider<UsageCollector> usageCollectorProvider, Provider<TokenStore> tokenStoreProvider) {
    this.apiProvider = apiProvider;
    this.bufferProvider = bufferProvider;
    this.stepCounterProvider = stepCounterProvider;
    this.usageCollectorProvider = usageCollectorProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public TrackingRepository get() {
    // Each call asks all five providers again, so the repository gets whatever those providers
    // return at that moment. Whether the TrackingBuffer, StepCounter and UsageCollector are shared
    // across repositories depends on the providers, not on this factory.
    return newInstance(apiProvider.get(), bufferProvider.get(), stepCounterProvider.get(), usageCollectorProvider.get(), tokenStoreProvider.get());
  }

  public static TrackingRepository_Factory create(Provider<DeviceApi> apiProvider,
      Provider<TrackingBuffer> bufferProvider, Provider<StepCounter> stepCounterProvider,
      Provider<UsageCollector> usageCollectorProvider, Provider<TokenStore> tokenStoreProvider) {
    return new TrackingRepository_Factory(apiProvider, bufferProvider, stepCounterProvider, usageCollectorProvider, tokenStoreProvider);
  }

  public static TrackingRepository newInstance(DeviceApi api, TrackingBuffer buffer,
      StepCounter stepCounter, UsageCollector usageCollector, TokenStore tokenStore) {
    return new TrackingRepository(api, buffer, stepCounter, usageCollector, tokenStore);
  }
}
