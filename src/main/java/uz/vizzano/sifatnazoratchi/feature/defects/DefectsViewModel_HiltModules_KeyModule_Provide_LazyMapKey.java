/*
 * Holds, as a string, the class name keying the KeyModule entry for DefectsViewModel.
 */
package uz.vizzano.sifatnazoratchi.feature.defects;

public final class DefectsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.defects.DefectsViewModel";

  static DefectsViewModel keepFieldType;
}
