/*
 * Registers PlannerViewModel with Hilt's ViewModel support through two Dagger modules. BindsModule
 * puts the instance binding into a map keyed by class. KeyModule puts a true entry under the same
 * class key into the key set.
 */
package ru.alrero.plnb.feature.planner.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlannerViewModel_HiltModules {
  private PlannerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PlannerViewModel.class)
    public abstract ViewModel binds(PlannerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PlannerViewModel.class)
    public static boolean provide() {
      // The value is only a marker. The entry's presence under this key is what matters.
      return true;
    }
  }
}
