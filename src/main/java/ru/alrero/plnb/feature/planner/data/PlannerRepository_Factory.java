/*
 * Builds PlannerRepository objects for injection from an ApiService: the constructor and create
 * only keep apiProvider, and each get() resolves the service and then builds a new repository
 * through newInstance.
 */
package ru.alrero.plnb.feature.planner.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.alrero.plnb.core.network.ApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlannerRepository_Factory implements Factory<PlannerRepository> {
  private final Provider<ApiService> apiProvider;

  public PlannerRepository_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PlannerRepository get() {
    return newInstance(apiProvider.get());
  }

  public static PlannerRepository_Factory create(Provider<ApiService> apiProvider) {
    return new PlannerRepository_Factory(apiProvider);
  }

  // Takes the service directly, with no Provider involved.
  public static PlannerRepository newInstance(ApiService api) {
    return new PlannerRepository(api);
  }
}
