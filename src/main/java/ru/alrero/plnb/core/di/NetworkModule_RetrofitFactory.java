/*
 * Produces the Retrofit instance for injection: get() resolves an OkHttpClient from clientProvider
 * and passes it to retrofit, which calls the retrofit method on NetworkModule's INSTANCE.
 */
package ru.alrero.plnb.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_RetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  public NetworkModule_RetrofitFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return retrofit(clientProvider.get());
  }

  public static NetworkModule_RetrofitFactory create(Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_RetrofitFactory(clientProvider);
  }

  public static Retrofit retrofit(OkHttpClient client) {
    // checkNotNullFromProvides rejects a null return from the module method with an exception
    // instead of handing null to callers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.retrofit(client));
  }
}
