/*
 * Gives the profile card fragment its two injected collaborators, the API job manager and the
 * messaging manager. injectMembers asks each provider for one instance on every call and writes it
 * straight into the fragment's package-visible field. The static inject methods let a caller set
 * either field on its own.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.cache.channels.MessagingManager;
import me.welretor.job.ApiJobManager;

public final class ChannelsProfileCardDialogFragment_MembersInjector implements MembersInjector<ChannelsProfileCardDialogFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;
  private final Provider<MessagingManager> mMessagingManagerProvider;

  public ChannelsProfileCardDialogFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider, Provider<MessagingManager> mMessagingManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
    this.mMessagingManagerProvider = mMessagingManagerProvider;
  }

  public static MembersInjector<ChannelsProfileCardDialogFragment> create(Provider<ApiJobManager> mApiJobManagerProvider, Provider<MessagingManager> mMessagingManagerProvider) {
    return new ChannelsProfileCardDialogFragment_MembersInjector(mApiJobManagerProvider, mMessagingManagerProvider);
  }

  @Override
  public void injectMembers(ChannelsProfileCardDialogFragment instance) {
    // Each call to get() is made once per injection, in field order: job manager first, then
    // messaging manager.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
    injectMMessagingManager(instance, mMessagingManagerProvider.get());
  }

  public static void injectMApiJobManager(ChannelsProfileCardDialogFragment instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }

  public static void injectMMessagingManager(ChannelsProfileCardDialogFragment instance, MessagingManager mMessagingManager) {
    instance.mMessagingManager = mMessagingManager;
  }
}
