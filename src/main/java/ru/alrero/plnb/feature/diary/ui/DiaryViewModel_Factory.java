/*
 * Builds DiaryViewModel objects for injection from a DiaryRepository and an OkHttpClient. get()
 * resolves both from their providers on every call and passes them to newInstance, so each call
 * constructs a new view model, while the providers decide whether those dependencies are shared.
 */
package ru.alrero.plnb.feature.diary.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.alrero.plnb.feature.diary.data.DiaryRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DiaryViewModel_Factory implements Factory<DiaryViewModel> {
  private final Provider<DiaryRepository> repoProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  public DiaryViewModel_Factory(Provider<DiaryRepository> repoProvider,
      Provider<OkHttpClient> httpClientProvider) {
    this.repoProvider = repoProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public DiaryViewModel get() {
    // repoProvider is resolved before httpClientProvider, following Java's left-to-right order for
    // argument evaluation.
    return newInstance(repoProvider.get(), httpClientProvider.get());
  }

  public static DiaryViewModel_Factory create(Provider<DiaryRepository> repoProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new DiaryViewModel_Factory(repoProvider, httpClientProvider);
  }

  public static DiaryViewModel newInstance(DiaryRepository repo, OkHttpClient httpClient) {
    return new DiaryViewModel(repo, httpClient);
  }
}
