package uz.vizzano.sifatnazoratchi.core.realtime;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class RealtimeClient_Factory implements Factory<RealtimeClient> {
  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<BroadcastAuthApi> authApiProvider;

  private final Provider<Json> jsonProvider;

  private RealtimeClient_Factory(Provider<OkHttpClient> httpClientProvider,
      Provider<BroadcastAuthApi> authApiProvider, Provider<Json> jsonProvider) {
    this.httpClientProvider = httpClientProvider;
    this.authApiProvider = authApiProvider;
    this.jsonProvider = jsonProvider;
  }

  /**
   * No provider is touched until get() runs, so creating the factory never forces the HTTP client,
   * auth API or Json to be built.
   */
  @Override
  public RealtimeClient get() {
    return newInstance(httpClientProvider.get(), authApiProvider.get(), jsonProvider.get());
  }

  public static RealtimeClient_Factory create(Provider<OkHttpClient> httpClientProvider,
      Provider<BroadcastAuthApi> authApiProvider, Provider<Json> jsonProvider) {
    return new RealtimeClient_Factory(httpClientProvider, authApiProvider, jsonProvider);
  }

  /**
   * Arguments follow RealtimeClient's constructor order. A new dependency needs a matching field,
   * constructor argument and create() parameter, all in the same position.
   */
  public static RealtimeClient newInstance(OkHttpClient httpClient, BroadcastAuthApi authApi,
      Json json) {
    return new RealtimeClient(httpClient, authApi, json);
  }
}
