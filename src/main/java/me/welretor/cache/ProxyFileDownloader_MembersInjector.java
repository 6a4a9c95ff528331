/*
 * Dagger members injector for ProxyFileDownloader. injectMembers takes one ProxyHelper from the
 * provider and assigns it to the downloader's package-visible field; the static injectMProxyHelper
 * does only the assignment, for callers that already hold a helper.
 */
package me.welretor.cache;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class ProxyFileDownloader_MembersInjector implements MembersInjector<ProxyFileDownloader> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public ProxyFileDownloader_MembersInjector(Provider<ProxyHelper> mProxyHelperProvider) {  
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<ProxyFileDownloader> create(Provider<ProxyHelper> mProxyHelperProvider) {  
      return new ProxyFileDownloader_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(ProxyFileDownloader instance) {  
    // get is called on every injection, so whether instances are shared depends on the provider's
    // scope.
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  public static void injectMProxyHelper(ProxyFileDownloader instance, ProxyHelper mProxyHelper) {  
    instance.mProxyHelper = mProxyHelper;
  }
}
