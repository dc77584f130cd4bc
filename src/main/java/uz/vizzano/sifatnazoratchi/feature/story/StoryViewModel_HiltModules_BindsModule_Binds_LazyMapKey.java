/*
 * Holds StoryViewModel's fully qualified class name as the string key for BindsModule's map entry.
 */
package uz.vizzano.sifatnazoratchi.feature.story;

public final class StoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StoryViewModel keepFieldType;

  public static String lazyClassKeyName = "uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel";
}
