/*
 * Injects the comment dialog's job manager. create wraps a provider, and injectMembers takes one
 * ApiJobManager from it per call. The static setter assigns the field directly, so the field
 * cannot be private.
 */
package me.welretor.ui.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class CommentDialogFragment_MembersInjector
    implements MembersInjector<CommentDialogFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public CommentDialogFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<CommentDialogFragment> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new CommentDialogFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(CommentDialogFragment instance) {
    // Called per dialog instance. The provider's scope decides whether dialogs share one manager.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(CommentDialogFragment instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
