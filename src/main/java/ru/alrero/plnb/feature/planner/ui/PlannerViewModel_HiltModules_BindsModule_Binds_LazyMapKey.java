/*
 * Names PlannerViewModel as a string for BindsModule's lazy class key, and keepFieldType
 * references the type itself.
 */
package ru.alrero.plnb.feature.planner.ui;

public final class PlannerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PlannerViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.alrero.plnb.feature.planner.ui.PlannerViewModel";
}
