/*
 * Dagger member injector for NoteCard. It keeps a provider of ApiJobManager, and each
 * injectMembers call takes one instance from that provider and assigns it to the card's
 * package-visible field.
 */
package me.welretor.ui.notes;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class NoteCard_MembersInjector implements MembersInjector<NoteCard> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public NoteCard_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<NoteCard> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new NoteCard_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(NoteCard instance) {
    // Each injection asks the provider again, so the provider's scope decides whether cards share
    // one manager.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(
      NoteCard instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
