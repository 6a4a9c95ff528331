package me.welretor.ui.user.profilev2;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * Injects mApiJobManager into a ProfileV2Fragment. The field must stay non-private so this class
 * can assign it.
 */
public final class ProfileV2Fragment_MembersInjector implements MembersInjector<ProfileV2Fragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public ProfileV2Fragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<ProfileV2Fragment> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new ProfileV2Fragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(ProfileV2Fragment instance) {
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(ProfileV2Fragment instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
