/*
 * Creates TokenStore objects for injection by pulling a Context from contextProvider whenever
 * get() runs and passing it to newInstance; the factory keeps no store, so repeated calls build
 * separate instances.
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
public final class TokenStore_Factory implements Factory<TokenStore> {
  private final Provider<Context> contextProvider;

  public TokenStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TokenStore get() {
    return newInstance(contextProvider.get());
  }

  // create only wraps the provider; no Context is resolved until get() is called.
  public static TokenStore_Factory create(Provider<Context> contextProvider) {
    return new TokenStore_Factory(contextProvider);
  }

  public static TokenStore newInstance(Context context) {
    return new TokenStore(context);
  }
}
