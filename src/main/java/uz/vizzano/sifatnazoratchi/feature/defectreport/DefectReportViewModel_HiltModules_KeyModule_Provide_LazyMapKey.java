/*
 * Holds, as a string, the class name used as the KeyModule map key for DefectReportViewModel.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport;

public final class DefectReportViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.defectreport.DefectReportViewModel";

  static DefectReportViewModel keepFieldType;
}
