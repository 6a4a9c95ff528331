/*
 * Sets the two injected fields of ChannelFetcher from Dagger providers. create builds an injector
 * that holds both providers, and injectMembers asks each provider for a value and writes it
 * directly into the matching field. The static inject methods can also be called on their own, and
 * they write package-visible fields, which is why this class shares the package.
 */
package me.welretor.api.model.v2.services.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.cache.service.CacheManager;

public final class ChannelFetcher_MembersInjector implements MembersInjector<ChannelFetcher> {
  private final Provider<ChannelService> mChannelServiceProvider;
  private final Provider<CacheManager> cacheManagerProvider;

  public ChannelFetcher_MembersInjector(Provider<ChannelService> mChannelServiceProvider,
      Provider<CacheManager> cacheManagerProvider) {  
    this.mChannelServiceProvider = mChannelServiceProvider;
    this.cacheManagerProvider = cacheManagerProvider;
  }

  public static MembersInjector<ChannelFetcher> create(Provider<ChannelService> mChannelServiceProvider,
      Provider<CacheManager> cacheManagerProvider) {  
      return new ChannelFetcher_MembersInjector(mChannelServiceProvider,
          cacheManagerProvider);
  }

  @Override
  public void injectMembers(ChannelFetcher instance) {  
    // Each injectMembers call invokes get on both providers, so whether instances are shared
    // depends on how those providers are scoped.
    injectMChannelService(instance, mChannelServiceProvider.get());
    injectCacheManager(instance, cacheManagerProvider.get());
  }

  public static void injectMChannelService(ChannelFetcher instance, ChannelService mChannelService) {
    instance.mChannelService = mChannelService;
  }

  public static void injectCacheManager(ChannelFetcher instance, CacheManager cacheManager) {
    instance.cacheManager = cacheManager;
  }
}
