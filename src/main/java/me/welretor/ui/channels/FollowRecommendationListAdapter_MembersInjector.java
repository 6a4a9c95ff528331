/*
 * Fills the adapter's ApiJobManager field. Each injectMembers call takes one instance from the
 * provider and stores it through the static setter, which can also be called directly with a ready
 * manager; create only wraps the provider.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class FollowRecommendationListAdapter_MembersInjector implements MembersInjector<FollowRecommendationListAdapter> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public FollowRecommendationListAdapter_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<FollowRecommendationListAdapter> create(Provider<ApiJobManager> mApiJobManagerProvider) {
    return new FollowRecommendationListAdapter_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(FollowRecommendationListAdapter instance) {
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(FollowRecommendationListAdapter instance, ApiJobManager mApiJobManager) {
    // Assigns the package-private field directly, which only works from the adapter's own package.
    instance.mApiJobManager = mApiJobManager;
  }
}
