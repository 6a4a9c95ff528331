/*
 * Supplies ProfileHeroShotView's job manager: injectMembers takes one value from the provider per
 * call and writes it into the view's field.
 */
package me.welretor.ui.user.profilev2;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class ProfileHeroShotView_MembersInjector
    implements MembersInjector<ProfileHeroShotView> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public ProfileHeroShotView_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<ProfileHeroShotView> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new ProfileHeroShotView_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(ProfileHeroShotView instance) {
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  /**
   * Writes the field directly, so mApiJobManager must stay non-private and in this package.
   */
  public static void injectMApiJobManager(
      ProfileHeroShotView instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
