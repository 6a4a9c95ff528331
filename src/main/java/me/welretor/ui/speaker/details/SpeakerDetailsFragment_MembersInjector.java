/*
 * A Dagger members injector for SpeakerDetailsFragment: on each injectMembers call it takes an
 * ApiJobManager from its provider and assigns it straight to the fragment's field.
 */
package me.welretor.ui.speaker.details;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * Injects mApiJobManager into a SpeakerDetailsFragment. The field must stay non-private so this
 * class can assign it.
 */
public final class SpeakerDetailsFragment_MembersInjector implements MembersInjector<SpeakerDetailsFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public SpeakerDetailsFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<SpeakerDetailsFragment> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new SpeakerDetailsFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(SpeakerDetailsFragment instance) {
    // get() is called once per injection; whether each fragment receives the same instance depends
    // on the provider's scope.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(
      SpeakerDetailsFragment instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
