/*
 * Fills the compose layout's MessagingManager field. Each injectMembers call pulls one instance
 * from the provider and assigns it through the static setter, which can also be used directly;
 * create just wraps the given provider.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.cache.channels.MessagingManager;

public final class MessageComposeLayout_MembersInjector implements MembersInjector<MessageComposeLayout> {
  private final Provider<MessagingManager> mChannelCacheProvider;

  public MessageComposeLayout_MembersInjector(Provider<MessagingManager> mChannelCacheProvider) {
    this.mChannelCacheProvider = mChannelCacheProvider;
  }

  public static MembersInjector<MessageComposeLayout> create(Provider<MessagingManager> mChannelCacheProvider) {
    return new MessageComposeLayout_MembersInjector(mChannelCacheProvider);
  }

  @Override
  public void injectMembers(MessageComposeLayout instance) {
    injectMChannelCache(instance, mChannelCacheProvider.get());
  }

  public static void injectMChannelCache(MessageComposeLayout instance,
      MessagingManager mChannelCache) {
    instance.mChannelCache = mChannelCache;
  }
}
