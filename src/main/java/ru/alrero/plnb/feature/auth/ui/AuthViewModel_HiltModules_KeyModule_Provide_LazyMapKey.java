/*
 * Holds the same lazy class key string for the KeyModule entry; keepFieldType is never read.
 */
package ru.alrero.plnb.feature.auth.ui;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.alrero.plnb.feature.auth.ui.AuthViewModel";

  @SuppressWarnings("unused")
  static AuthViewModel keepFieldType;
}
