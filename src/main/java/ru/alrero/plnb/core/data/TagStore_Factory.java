/*
 * Supplies TagStore objects to the injection graph: each get() call resolves a Context from
 * contextProvider and builds a new TagStore with it through newInstance.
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
public final class TagStore_Factory implements Factory<TagStore> {
  private final Provider<Context> contextProvider;

  public TagStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TagStore get() {
    // The Context is fetched here, not at construction, so the provider is read only when a store
    // is requested.
    return newInstance(contextProvider.get());
  }

  public static TagStore_Factory create(Provider<Context> contextProvider) {
    return new TagStore_Factory(contextProvider);
  }

  public static TagStore newInstance(Context context) {
    return new TagStore(context);
  }
}
