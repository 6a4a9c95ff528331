/*
 * Sets the injected ApiJobManager field of GalleryImageFragment. injectMembers asks the provider
 * for an instance on each call and passes it to injectMApiJobManager, which writes the field
 * directly.
 */
package me.welretor.ui.image;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class GalleryImageFragment_MembersInjector
    implements MembersInjector<GalleryImageFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public GalleryImageFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<GalleryImageFragment> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new GalleryImageFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(GalleryImageFragment instance) {
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  /**
   * Works only from the fragment's package, as the field has no access modifier.
   */
  public static void injectMApiJobManager(GalleryImageFragment instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
