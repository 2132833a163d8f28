/*
 * Builds BacklogListStore objects from an Android Context for dependency injection; get() asks the
 * held Provider for a Context on each call and passes it to newInstance, so every call yields a
 * new store.
 */
package ru.alrero.plnb.core.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BacklogListStore_Factory implements Factory<BacklogListStore> {
  private final Provider<Context> contextProvider;

  public BacklogListStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BacklogListStore get() {
    return newInstance(contextProvider.get());
  }

  public static BacklogListStore_Factory create(Provider<Context> contextProvider) {
    return new BacklogListStore_Factory(contextProvider);
  }

  // Takes the Context directly with no Provider involved; get() routes through here so
  // construction happens in one place.
  public static BacklogListStore newInstance(Context context) {
    return new BacklogListStore(context);
  }
}
