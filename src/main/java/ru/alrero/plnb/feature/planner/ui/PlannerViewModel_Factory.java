/*
 * Supplies PlannerViewModel instances to Dagger. The constructor stores three providers, and get()
 * pulls one value from each and passes them to newInstance, which calls the PlannerViewModel
 * constructor. create() builds the factory from the same three providers.
 */
package ru.alrero.plnb.feature.planner.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.alrero.plnb.core.notifications.NotificationScheduler;
import ru.alrero.plnb.feature.auth.data.AuthRepository;
import ru.alrero.plnb.feature.planner.data.PlannerRepository;

public final class PlannerViewModel_Factory implements Factory<PlannerViewModel> {
  private final Provider<PlannerRepository> repoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<NotificationScheduler> schedulerProvider;

  public PlannerViewModel_Factory(Provider<PlannerRepository> repoProvider,
      Provider<AuthRepository> authRepoProvider,
      Provider<NotificationScheduler> schedulerProvider) {
    this.repoProvider = repoProvider;
    this.authRepoProvider = authRepoProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public PlannerViewModel get() {
    // Each call asks every provider again, so whether the repository, auth repository and
    // scheduler are shared or fresh depends on how those providers are scoped. The argument order
    // must match the constructor's.
    return newInstance(repoProvider.get(), authRepoProvider.get(), schedulerProvider.get());
  }

  public static PlannerViewModel_Factory create(Provider<PlannerRepository> repoProvider,
      Provider<AuthRepository> authRepoProvider,
      Provider<NotificationScheduler> schedulerProvider) {
    return new PlannerViewModel_Factory(repoProvider, authRepoProvider, schedulerProvider);
  }

  public static PlannerViewModel newInstance(PlannerRepository repo, AuthRepository authRepo,
      NotificationScheduler scheduler) {
    return new PlannerViewModel(repo, authRepo, scheduler);
  }
}
