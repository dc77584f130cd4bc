package uz.vizzano.sifatnazoratchi.core.push;

import dagger.internal.Factory;

/**
 * Holds no state, so create() always returns one shared factory, but each get() still builds a new
 * PushEventBus.
 */
public final class PushEventBus_Factory implements Factory<PushEventBus> {
  @Override
  public PushEventBus get() {
    return newInstance();
  }

  public static PushEventBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PushEventBus newInstance() {
    return new PushEventBus();
  }

  private static final class InstanceHolder {
    static final PushEventBus_Factory INSTANCE = new PushEventBus_Factory();
  }
}
