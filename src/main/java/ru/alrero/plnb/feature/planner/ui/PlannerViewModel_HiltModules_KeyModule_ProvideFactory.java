/*
 * Dagger factory for KeyModule's boolean. get() and the static provide() both delegate to
 * KeyModule.provide(). create() returns one shared instance that InstanceHolder initializes on
 * first access, since the factory holds no state.
 */
package ru.alrero.plnb.feature.planner.ui;

import dagger.internal.Factory;

public final class PlannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlannerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PlannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlannerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
