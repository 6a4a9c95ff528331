/*
 * Fills FavoriteActivityInfoView's mApiJobManager from a Provider, taking one value per
 * injectMembers call. The instance parameter is typed as FavoriteActivityInfoView, so for a
 * FollowingActivityInfoView this sets the parent's field. The subclass's field of the same name is
 * left to that subclass's own injector.
 */
package me.welretor.views.activityfeed;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * Injects mApiJobManager into a FavoriteActivityInfoView. The field must stay non-private so this class can
 * assign it.
 */
public final class FavoriteActivityInfoView_MembersInjector implements MembersInjector<FavoriteActivityInfoView> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public FavoriteActivityInfoView_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<FavoriteActivityInfoView> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new FavoriteActivityInfoView_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(FavoriteActivityInfoView instance) {
    // This takes a new value from the provider on each injection. Any sharing between views
    // depends on how the provider is scoped.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(
      FavoriteActivityInfoView instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
