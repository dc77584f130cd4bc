/*
 * Produces ProfileRepositoryImpl objects for Dagger from a ProfileApi, a Json and a Context
 * provider. create captures the three providers, and each get() resolves them and hands the values
 * to newInstance, which calls the constructor directly.
 */
package uz.vizzano.sifatnazoratchi.data.profile;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import uz.vizzano.sifatnazoratchi.data.profile.remote.ProfileApi;

public final class ProfileRepositoryImpl_Factory implements Factory<ProfileRepositoryImpl> {
  private final Provider<ProfileApi> apiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<Context> contextProvider;

  private ProfileRepositoryImpl_Factory(Provider<ProfileApi> apiProvider,
      Provider<Json> jsonProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileRepositoryImpl get() {
    // Provider values are fetched in the order api, json, context on every call, matching the
    // constructor's parameters. A new repository is built each time rather than reused.
    return newInstance(apiProvider.get(), jsonProvider.get(), contextProvider.get());
  }

  public static ProfileRepositoryImpl_Factory create(Provider<ProfileApi> apiProvider,
      Provider<Json> jsonProvider, Provider<Context> contextProvider) {
    return new ProfileRepositoryImpl_Factory(apiProvider, jsonProvider, contextProvider);
  }

  public static ProfileRepositoryImpl newInstance(ProfileApi api, Json json, Context context) {
    return new ProfileRepositoryImpl(api, json, context);
  }
}
