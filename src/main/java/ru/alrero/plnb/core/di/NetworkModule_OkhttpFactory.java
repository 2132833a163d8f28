/*
 * Produces the OkHttpClient for injection from an AuthInterceptor: get() resolves the interceptor
 * from authProvider and hands it to okhttp, which delegates to the okhttp method on
 * NetworkModule's INSTANCE.
 */
package ru.alrero.plnb.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.alrero.plnb.core.network.AuthInterceptor;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_OkhttpFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authProvider;

  public NetworkModule_OkhttpFactory(Provider<AuthInterceptor> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public OkHttpClient get() {
    return okhttp(authProvider.get());
  }

  public static NetworkModule_OkhttpFactory create(Provider<AuthInterceptor> authProvider) {
    return new NetworkModule_OkhttpFactory(authProvider);
  }

  public static OkHttpClient okhttp(AuthInterceptor auth) {
    // checkNotNullFromProvides throws if the module method returns null, so a null client fails
    // here instead of reaching its dependents.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.okhttp(auth));
  }
}
