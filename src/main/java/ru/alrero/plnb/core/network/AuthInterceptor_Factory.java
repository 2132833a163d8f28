/*
 * Builds AuthInterceptor objects for injection from a TokenStore: get() fetches the store from
 * storeProvider and passes it to newInstance, so whether interceptors share one store depends on
 * how that provider is bound.
 */
package ru.alrero.plnb.core.network;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.alrero.plnb.core.data.TokenStore;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<TokenStore> storeProvider;

  public AuthInterceptor_Factory(Provider<TokenStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public AuthInterceptor get() {
    // Each call constructs a new interceptor.
    return newInstance(storeProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<TokenStore> storeProvider) {
    return new AuthInterceptor_Factory(storeProvider);
  }

  public static AuthInterceptor newInstance(TokenStore store) {
    return new AuthInterceptor(store);
  }
}
