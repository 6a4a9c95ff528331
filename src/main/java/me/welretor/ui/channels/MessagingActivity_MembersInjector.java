/*
 * Injects the messaging activity's manager field. create wraps a provider. Each injectMembers call
 * takes one MessagingManager from that provider and assigns it through injectMMessagingManager.
 * That static setter writes the field directly, so the field cannot be private.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.cache.channels.MessagingManager;

/**
 * Dagger members injector that sets mMessagingManager on the messaging activity.
 */
public final class MessagingActivity_MembersInjector implements MembersInjector<MessagingActivity> {
  private final Provider<MessagingManager> mMessagingManagerProvider;

  public MessagingActivity_MembersInjector(Provider<MessagingManager> mMessagingManagerProvider) {
    this.mMessagingManagerProvider = mMessagingManagerProvider;
  }

  public static MembersInjector<MessagingActivity> create(
      Provider<MessagingManager> mMessagingManagerProvider) {
    return new MessagingActivity_MembersInjector(mMessagingManagerProvider);
  }

  @Override
  public void injectMembers(MessagingActivity instance) {
    // The provider's get runs on every injection. Whether activities share one manager depends on
    // how the provider is scoped.
    injectMMessagingManager(instance, mMessagingManagerProvider.get());
  }

  public static void injectMMessagingManager(MessagingActivity instance,
      MessagingManager mMessagingManager) {
    instance.mMessagingManager = mMessagingManager;
  }
}
