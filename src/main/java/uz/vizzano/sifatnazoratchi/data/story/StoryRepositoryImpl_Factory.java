/*
 * Supplies StoryRepositoryImpl objects to Dagger from a Context, a StoryApi and a Json provider.
 * create stores them, and each get() resolves all three in that order and passes the values to
 * newInstance, which calls the constructor with the same parameter order.
 */
package uz.vizzano.sifatnazoratchi.data.story;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import uz.vizzano.sifatnazoratchi.data.story.remote.StoryApi;

public final class StoryRepositoryImpl_Factory implements Factory<StoryRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<StoryApi> apiProvider;

  private final Provider<Json> jsonProvider;

  /**
   * The constructor is private, so instances come only from create, and callers keep the result
   * and query it through get().
   */
  private StoryRepositoryImpl_Factory(Provider<Context> contextProvider, Provider<StoryApi> apiProvider,
      Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public StoryRepositoryImpl get() {
    return newInstance(contextProvider.get(), apiProvider.get(), jsonProvider.get());
  }

  public static StoryRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<StoryApi> apiProvider, Provider<Json> jsonProvider) {
    return new StoryRepositoryImpl_Factory(contextProvider, apiProvider, jsonProvider);
  }

  public static StoryRepositoryImpl newInstance(Context context, StoryApi api, Json json) {
    return new StoryRepositoryImpl(context, api, json);
  }
}
