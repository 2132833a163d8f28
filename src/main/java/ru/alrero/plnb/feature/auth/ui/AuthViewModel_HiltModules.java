/*
 * Registers AuthViewModel with Hilt's ViewModel machinery through two modules that share the same
 * lazy class key: BindsModule puts the AuthViewModel binding into the ViewModel map as a
 * ViewModel, and KeyModule adds a matching entry to the key set.
 */
package ru.alrero.plnb.feature.auth.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AuthViewModel.class)
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AuthViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
