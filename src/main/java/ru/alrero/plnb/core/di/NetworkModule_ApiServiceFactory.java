/*
 * Dagger factory for ApiService. get() takes a fresh Retrofit from the provider on each call and
 * passes it to NetworkModule.apiService. The static apiService throws through
 * checkNotNullFromProvides if that returns null, and create() only wraps the constructor.
 */
package ru.alrero.plnb.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ru.alrero.plnb.core.network.ApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ApiServiceFactory implements Factory<ApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return apiService(retrofitProvider.get());
  }

  public static NetworkModule_ApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ApiServiceFactory(retrofitProvider);
  }

  public static ApiService apiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.apiService(retrofit));
  }
}
