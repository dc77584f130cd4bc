package uz.vizzano.sifatnazoratchi.core.push;

/**
 * Injects fields into a PushMessagingService that already exists rather than constructing one.
 */
public interface PushMessagingService_GeneratedInjector {
  void injectPushMessagingService(PushMessagingService pushMessagingService);
}
