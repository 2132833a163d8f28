/*
 * Registers DiaryViewModel with Hilt's ViewModel lookup under one lazy class key used twice:
 * BindsModule maps the key to the DiaryViewModel binding as a ViewModel, and KeyModule maps the
 * same key to true in the key set.
 */
package ru.alrero.plnb.feature.diary.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DiaryViewModel_HiltModules {
  private DiaryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(DiaryViewModel.class)
    public abstract ViewModel binds(DiaryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(DiaryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
