/*
 * Supplies the mApiJobManager of a CheckinInfoView. create wraps a Provider, and injectMembers
 * takes one value from it on each call and hands it to the static injectMApiJobManager, which
 * callers can also use directly with a manager they choose.
 */
package me.welretor.views.activityfeed;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * Injects mApiJobManager into a CheckinInfoView. The field must stay non-private so this class can
 * assign it.
 */
public final class CheckinInfoView_MembersInjector implements MembersInjector<CheckinInfoView> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public CheckinInfoView_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<CheckinInfoView> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new CheckinInfoView_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(CheckinInfoView instance) {
    // This calls get() on every injection, so whether two views share one manager depends on the
    // provider, not on this class.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(CheckinInfoView instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
