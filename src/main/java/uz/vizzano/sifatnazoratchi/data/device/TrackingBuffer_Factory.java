/*
 * Hands Dagger TrackingBuffer objects built from a Context provider and a Json provider. create
 * stores both, and each get() reads them in that order and passes the values to the TrackingBuffer
 * constructor through newInstance.
 */
package uz.vizzano.sifatnazoratchi.data.device;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class TrackingBuffer_Factory implements Factory<TrackingBuffer> {
  private final Provider<Context> contextProvider;

  private final Provider<Json> jsonProvider;

  /**
   * The constructor is private, so create is the only way to obtain this factory.
   */
  private TrackingBuffer_Factory(Provider<Context> contextProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public TrackingBuffer get() {
    return newInstance(contextProvider.get(), jsonProvider.get());
  }

  public static TrackingBuffer_Factory create(Provider<Context> contextProvider,
      Provider<Json> jsonProvider) {
    return new TrackingBuffer_Factory(contextProvider, jsonProvider);
  }

  public static TrackingBuffer newInstance(Context context, Json json) {
    return new TrackingBuffer(context, json);
  }
}
