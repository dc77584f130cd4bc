package uz.vizzano.sifatnazoratchi.core.tracking;

/**
 * Injects fields into an existing BootReceiver instead of constructing it.
 */
public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
