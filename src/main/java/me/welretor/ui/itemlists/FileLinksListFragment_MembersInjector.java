/*
 * Fills the injected ProxyHelper field of FileLinksListFragment. injectMembers takes one instance
 * from the provider on each call and passes it to the static injectMProxyHelper, which writes the
 * package-visible field directly.
 */
package me.welretor.ui.itemlists;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class FileLinksListFragment_MembersInjector implements MembersInjector<FileLinksListFragment> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public FileLinksListFragment_MembersInjector(Provider<ProxyHelper> mProxyHelperProvider) {
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<FileLinksListFragment> create(Provider<ProxyHelper> mProxyHelperProvider) {
    return new FileLinksListFragment_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(FileLinksListFragment instance) {
    // Each injection calls get() again, so whether fragments share one ProxyHelper depends on the
    // provider.
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  public static void injectMProxyHelper(FileLinksListFragment instance, ProxyHelper mProxyHelper) {
    instance.mProxyHelper = mProxyHelper;
  }
}
