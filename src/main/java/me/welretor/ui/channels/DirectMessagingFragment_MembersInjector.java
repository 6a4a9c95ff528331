/*
 * Dagger members injector for DirectMessagingFragment. It takes a WebSocketManager and a
 * MessagingManager from their Providers and sets them through the static setters of
 * BaseMessagingFragment_MembersInjector, so the injected fields are declared for that base type.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.websocket.WebSocketManager;
import me.welretor.cache.channels.MessagingManager;

public final class DirectMessagingFragment_MembersInjector implements MembersInjector<DirectMessagingFragment> {
  private final Provider<WebSocketManager> mWebSocketManagerProvider;
  private final Provider<MessagingManager> mChannelCacheProvider;

  public DirectMessagingFragment_MembersInjector(Provider<WebSocketManager> mWebSocketManagerProvider, Provider<MessagingManager> mChannelCacheProvider) {
    this.mWebSocketManagerProvider = mWebSocketManagerProvider;
    this.mChannelCacheProvider = mChannelCacheProvider;
  }

  public static MembersInjector<DirectMessagingFragment> create(Provider<WebSocketManager> mWebSocketManagerProvider, Provider<MessagingManager> mChannelCacheProvider) {
    return new DirectMessagingFragment_MembersInjector(mWebSocketManagerProvider, mChannelCacheProvider);
  }

  @Override
  public void injectMembers(DirectMessagingFragment instance) {
    // Both providers are read each time injectMembers runs.
    BaseMessagingFragment_MembersInjector.injectMWebSocketManager(instance, mWebSocketManagerProvider.get());
    BaseMessagingFragment_MembersInjector.injectMChannelCache(instance, mChannelCacheProvider.get());
  }
}
