/*
 * Supplies the KeyModule map value as a Dagger Factory. get boxes the result of provide, which
 * delegates to KeyModule.provide and so always yields true.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport;

import dagger.internal.Factory;

public final class DefectReportViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DefectReportViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DefectReportViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Defers building the single shared factory until create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final DefectReportViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DefectReportViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
