/*
 * Holds AuthViewModel's qualified name as the BindsModule lazy key string; keepFieldType is never
 * read.
 */
package ru.alrero.plnb.feature.auth.ui;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.alrero.plnb.feature.auth.ui.AuthViewModel";

  @SuppressWarnings("unused")
  static AuthViewModel keepFieldType;
}
