/*
 * Builds ActivityRepositoryImpl objects for Dagger from three providers: a StepsApi, a Json and a
 * Context. create wraps the providers in a factory, and each get() pulls one value from each
 * provider and passes them through newInstance to the constructor.
 */
package uz.vizzano.sifatnazoratchi.data.device;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import uz.vizzano.sifatnazoratchi.data.device.remote.StepsApi;

public final class ActivityRepositoryImpl_Factory implements Factory<ActivityRepositoryImpl> {
  private final Provider<StepsApi> apiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<Context> contextProvider;

  private ActivityRepositoryImpl_Factory(Provider<StepsApi> apiProvider, Provider<Json> jsonProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ActivityRepositoryImpl get() {
    // Java evaluates the arguments left to right, so the providers are queried in the order api,
    // json, context on every call. Every call returns a newly constructed repository.
    return newInstance(apiProvider.get(), jsonProvider.get(), contextProvider.get());
  }

  public static ActivityRepositoryImpl_Factory create(Provider<StepsApi> apiProvider,
      Provider<Json> jsonProvider, Provider<Context> contextProvider) {
    return new ActivityRepositoryImpl_Factory(apiProvider, jsonProvider, contextProvider);
  }

  public static ActivityRepositoryImpl newInstance(StepsApi api, Json json, Context context) {
    return new ActivityRepositoryImpl(api, json, context);
  }
}
