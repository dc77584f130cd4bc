/*
 * Registers DefectReportViewModel in two Dagger maps keyed by its class through LazyClassKey.
 * BindsModule puts the instance into the ViewModel map, and KeyModule puts a true flag under the
 * same key. Private constructors keep the holder and both modules from being instantiated.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DefectReportViewModel_HiltModules {
  private DefectReportViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DefectReportViewModel.class)
    public abstract ViewModel binds(DefectReportViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DefectReportViewModel.class)
    public static boolean provide() {
      // The value only marks that the key is present, so it is always true.
      return true;
    }
  }
}
