/*
 * Exposes KeyModule.provide as a Factory<Boolean>: create returns one shared instance held by the
 * nested InstanceHolder, whose field is set when that class is first initialized, and get boxes
 * the boolean that provide returns.
 */
package ru.alrero.plnb.feature.diary.ui;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DiaryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DiaryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiaryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DiaryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiaryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
