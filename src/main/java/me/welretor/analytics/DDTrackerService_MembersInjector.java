/*
 * Dagger members injector for DDTrackerService. Each injectMembers call takes an ApiJobManager
 * from the provider and assigns it directly to the service's mApiJobManager field, so that field
 * has to stay visible within the package.
 */
package me.welretor.analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class DDTrackerService_MembersInjector implements MembersInjector<DDTrackerService> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public DDTrackerService_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<DDTrackerService> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new DDTrackerService_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(DDTrackerService instance) {
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(DDTrackerService instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
