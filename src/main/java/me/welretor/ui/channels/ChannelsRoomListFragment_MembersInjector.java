/*
 * Dagger members injector that sets the package-visible messagingManager field of
 * ChannelsRoomListFragment. injectMembers takes a value from the Provider on each call and hands
 * it to the static injectMessagingManager, which assigns the field directly.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.cache.channels.MessagingManager;

public final class ChannelsRoomListFragment_MembersInjector implements MembersInjector<ChannelsRoomListFragment> {
  private final Provider<MessagingManager> messagingManagerProvider;

  public ChannelsRoomListFragment_MembersInjector(Provider<MessagingManager> messagingManagerProvider) {
    this.messagingManagerProvider = messagingManagerProvider;
  }

  public static MembersInjector<ChannelsRoomListFragment> create(Provider<MessagingManager> messagingManagerProvider) {
    return new ChannelsRoomListFragment_MembersInjector(messagingManagerProvider);
  }

  @Override
  public void injectMembers(ChannelsRoomListFragment instance) {
    // One Provider.get per injection.
    injectMessagingManager(instance, messagingManagerProvider.get());
  }

  public static void injectMessagingManager(ChannelsRoomListFragment instance, MessagingManager messagingManager) {
    instance.messagingManager = messagingManager;
  }
}
