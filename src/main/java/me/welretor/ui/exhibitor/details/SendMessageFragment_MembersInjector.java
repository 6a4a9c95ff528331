/*
 * Fills the ApiJobManager field of a SendMessageFragment. injectMembers asks the provider for an
 * instance on every call, while the static injectMApiJobManager writes a given instance straight
 * into the field, so code that already holds a manager can skip the provider.
 */
package me.welretor.ui.exhibitor.details;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class SendMessageFragment_MembersInjector implements MembersInjector<SendMessageFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public SendMessageFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<SendMessageFragment> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new SendMessageFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(SendMessageFragment instance) {
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  /**
   * This works only because the class shares the fragment's package, where mApiJobManager is
   * package-private.
   */
  public static void injectMApiJobManager(
      SendMessageFragment instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
