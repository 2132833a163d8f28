/*
 * Names SettingsViewModel as a string for BindsModule's lazy class key, and keepFieldType
 * references the type itself.
 */
package ru.alrero.plnb.feature.settings.ui;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.alrero.plnb.feature.settings.ui.SettingsViewModel";
}
