/*
 * Sets the injected WebSocketManager and MessagingManager fields on a BaseMessagingFragment,
 * implementing Dagger's MembersInjector with one provider per field. The static inject methods
 * each assign a single field and can be called without an instance of this class, while
 * injectMembers combines them. Both fields must be filled before the fragment uses the socket
 * manager or the cache.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.websocket.WebSocketManager;
import me.welretor.cache.channels.MessagingManager;

public final class BaseMessagingFragment_MembersInjector
    implements MembersInjector<BaseMessagingFragment> {
  private final Provider<WebSocketManager> mWebSocketManagerProvider;

  private final Provider<MessagingManager> mChannelCacheProvider;

  public BaseMessagingFragment_MembersInjector(
      Provider<WebSocketManager> mWebSocketManagerProvider,
      Provider<MessagingManager> mChannelCacheProvider) {
    this.mWebSocketManagerProvider = mWebSocketManagerProvider;
    this.mChannelCacheProvider = mChannelCacheProvider;
  }

  public static MembersInjector<BaseMessagingFragment> create(
      Provider<WebSocketManager> mWebSocketManagerProvider,
      Provider<MessagingManager> mChannelCacheProvider) {
    return new BaseMessagingFragment_MembersInjector(
        mWebSocketManagerProvider, mChannelCacheProvider);
  }

  @Override
  public void injectMembers(BaseMessagingFragment instance) {
    injectMWebSocketManager(instance, mWebSocketManagerProvider.get());
    injectMChannelCache(instance, mChannelCacheProvider.get());
  }

  public static void injectMWebSocketManager(
      BaseMessagingFragment instance, WebSocketManager mWebSocketManager) {
    instance.mWebSocketManager = mWebSocketManager;
  }

  public static void injectMChannelCache(
      BaseMessagingFragment instance, MessagingManager mChannelCache) {
    instance.mChannelCache = mChannelCache;
  }
}
