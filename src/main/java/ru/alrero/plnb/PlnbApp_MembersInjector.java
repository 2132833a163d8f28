/*
 * Sets the okHttpClient field of a PlnbApp from a provider given at construction.
 */
package ru.alrero.plnb;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class PlnbApp_MembersInjector implements MembersInjector<PlnbApp> {
    private final Provider<OkHttpClient> okHttpClientProvider;

    public PlnbApp_MembersInjector(Provider<OkHttpClient> provider) {
        this.okHttpClientProvider = provider;
    }

    public static MembersInjector<PlnbApp> create(Provider<OkHttpClient> provider) {
        return new PlnbApp_MembersInjector(provider);
    }

    @Override
    public void injectMembers(PlnbApp plnbApp) {
        // Asks the provider for a client on each call, then delegates to the static setter.
        injectOkHttpClient(plnbApp, this.okHttpClientProvider.get());
    }

    /**
     * A plain field write with no checks, callable without an injector instance.
     */
    public static void injectOkHttpClient(PlnbApp plnbApp, OkHttpClient okHttpClient) {
        plnbApp.okHttpClient = okHttpClient;
    }
}
