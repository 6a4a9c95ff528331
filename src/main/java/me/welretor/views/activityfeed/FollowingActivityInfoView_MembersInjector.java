/*
 * Fills the mApiJobManager declared on FollowingActivityInfoView. Because instance is typed as
 * that class, the assignment reaches the subclass's own field rather than the one it hides in
 * FavoriteActivityInfoView.
 */
package me.welretor.views.activityfeed;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * Injects mApiJobManager into a FollowingActivityInfoView. The field must stay non-private so this class can
 * assign it.
 */
public final class FollowingActivityInfoView_MembersInjector implements MembersInjector<FollowingActivityInfoView> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public FollowingActivityInfoView_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<FollowingActivityInfoView> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new FollowingActivityInfoView_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(FollowingActivityInfoView instance) {
    // A new value is taken from the provider for each view injected.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(
      FollowingActivityInfoView instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
