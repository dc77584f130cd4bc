package uz.vizzano.sifatnazoratchi.data.chat;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import uz.vizzano.sifatnazoratchi.data.chat.remote.ChatApi;

public final class ChatRepositoryImpl_Factory implements Factory<ChatRepositoryImpl> {
  private final Provider<ChatApi> apiProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Both providers are only stored here. Nothing is resolved until get() is called.
   */
  private ChatRepositoryImpl_Factory(Provider<ChatApi> apiProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ChatRepositoryImpl get() {
    // Each call builds a new ChatRepositoryImpl from whatever the two providers currently return.
    return newInstance(apiProvider.get(), jsonProvider.get());
  }

  public static ChatRepositoryImpl_Factory create(Provider<ChatApi> apiProvider,
      Provider<Json> jsonProvider) {
    return new ChatRepositoryImpl_Factory(apiProvider, jsonProvider);
  }

  public static ChatRepositoryImpl newInstance(ChatApi api, Json json) {
    return new ChatRepositoryImpl(api, json);
  }
}
