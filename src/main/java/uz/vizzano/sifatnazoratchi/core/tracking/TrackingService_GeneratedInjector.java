package uz.vizzano.sifatnazoratchi.core.tracking;

/**
 * Fills the fields of an existing TrackingService instead of constructing it.
 */
public interface TrackingService_GeneratedInjector {
  void injectTrackingService(TrackingService trackingService);
}
