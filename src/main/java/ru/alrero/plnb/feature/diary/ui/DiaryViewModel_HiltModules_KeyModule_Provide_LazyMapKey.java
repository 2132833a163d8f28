/*
 * Holds DiaryViewModel's qualified name as the KeyModule lazy key string; keepFieldType is never
 * read.
 */
package ru.alrero.plnb.feature.diary.ui;

public final class DiaryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.alrero.plnb.feature.diary.ui.DiaryViewModel";

  @SuppressWarnings("unused")
  static DiaryViewModel keepFieldType;
}
