/*
 * Supplies MessagingManager's ApiJobManager: injectMembers takes one instance from the provider on
 * each call and writes it straight into the package-visible field.
 */
package me.welretor.cache.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class MessagingManager_MembersInjector implements MembersInjector<MessagingManager> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public MessagingManager_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<MessagingManager> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new MessagingManager_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(MessagingManager instance) {
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  /**
   * Static form of the same assignment, usable without an injector instance; it works only because
   * the field is non-private and in this package.
   */
  public static void injectMApiJobManager(
      MessagingManager instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
