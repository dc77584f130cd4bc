/*
 * Holds, as a string, the class name used as the BindsModule map key for DefectReportViewModel.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport;

public final class DefectReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.defectreport.DefectReportViewModel";

  static DefectReportViewModel keepFieldType;
}
