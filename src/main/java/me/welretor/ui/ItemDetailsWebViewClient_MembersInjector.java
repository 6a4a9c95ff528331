/*
 * A Dagger members injector for ItemDetailsWebViewClient: injectMembers takes a ProxyHelper from
 * the provider on each call and assigns it straight to the client's mProxyHelper field.
 */
package me.welretor.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class ItemDetailsWebViewClient_MembersInjector implements MembersInjector<ItemDetailsWebViewClient> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public ItemDetailsWebViewClient_MembersInjector(Provider<ProxyHelper> mProxyHelperProvider) {  
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<ItemDetailsWebViewClient> create(Provider<ProxyHelper> mProxyHelperProvider) {  
      return new ItemDetailsWebViewClient_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(ItemDetailsWebViewClient instance) {  
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  /**
   * Direct assignment works because the field is package-visible and both classes share a package.
   */
  public static void injectMProxyHelper(ItemDetailsWebViewClient instance, ProxyHelper mProxyHelper) {  
    instance.mProxyHelper = mProxyHelper;
  }
}
