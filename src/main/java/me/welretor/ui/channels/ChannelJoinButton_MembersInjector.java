/*
 * Sets the messaging manager on a channel join button. injectMembers asks the provider given at
 * creation for a value on each call, and the static injectMChannelCache writes that value straight
 * into the button's field.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.cache.channels.MessagingManager;

/**
 * Dagger members injector that sets mChannelCache on a channel join button.
 */
public final class ChannelJoinButton_MembersInjector implements MembersInjector<ChannelJoinButton> {
  private final Provider<MessagingManager> mChannelCacheProvider;

  public ChannelJoinButton_MembersInjector(Provider<MessagingManager> mChannelCacheProvider) {
    this.mChannelCacheProvider = mChannelCacheProvider;
  }

  public static MembersInjector<ChannelJoinButton> create(Provider<MessagingManager> mChannelCacheProvider) {
    return new ChannelJoinButton_MembersInjector(mChannelCacheProvider);
  }

  @Override
  public void injectMembers(ChannelJoinButton instance) {
    injectMChannelCache(instance, mChannelCacheProvider.get());
  }

  public static void injectMChannelCache(ChannelJoinButton instance,
      MessagingManager mChannelCache) {
    // Writes the package-private field directly, which is why this class sits in the button's
    // package.
    instance.mChannelCache = mChannelCache;
  }
}
