/*
 * Builds AuthRepository objects for injection from an ApiService and a TokenStore, each resolved
 * from its own Provider when get() runs and handed to newInstance; create only stores the two
 * providers and resolves nothing.
 */
package ru.alrero.plnb.feature.auth.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.alrero.plnb.core.data.TokenStore;
import ru.alrero.plnb.core.network.ApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<TokenStore> storeProvider;

  public AuthRepository_Factory(Provider<ApiService> apiProvider,
      Provider<TokenStore> storeProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public AuthRepository get() {
    // Java evaluates arguments left to right, so apiProvider is resolved before storeProvider; if
    // the first throws, the second is never asked.
    return newInstance(apiProvider.get(), storeProvider.get());
  }

  public static AuthRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<TokenStore> storeProvider) {
    return new AuthRepository_Factory(apiProvider, storeProvider);
  }

  public static AuthRepository newInstance(ApiService api, TokenStore store) {
    return new AuthRepository(api, store);
  }
}
