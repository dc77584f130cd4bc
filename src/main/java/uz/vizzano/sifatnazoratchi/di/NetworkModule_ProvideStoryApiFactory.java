/*
 * Supplies a StoryApi: get pulls a Retrofit from the injected provider and hands it to the
 * NetworkModule singleton, which builds the API.
 */
package uz.vizzano.sifatnazoratchi.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import uz.vizzano.sifatnazoratchi.data.story.remote.StoryApi;

public final class NetworkModule_ProvideStoryApiFactory implements Factory<StoryApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideStoryApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StoryApi get() {
    // Nothing is cached, so each call reaches the provider and the module again.
    return provideStoryApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideStoryApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideStoryApiFactory(retrofitProvider);
  }

  public static StoryApi provideStoryApi(Retrofit retrofit) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStoryApi(retrofit));
  }
}
