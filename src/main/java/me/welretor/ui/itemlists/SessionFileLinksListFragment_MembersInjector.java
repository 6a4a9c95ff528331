/*
 * Assigns SessionFileLinksListFragment.mProxyHelper from a Provider. Each injectMembers call takes
 * the value from provider.get() at that moment. The field is package-private, so this class in the
 * same package can write it directly.
 */
package me.welretor.ui.itemlists;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class SessionFileLinksListFragment_MembersInjector implements MembersInjector<SessionFileLinksListFragment> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public SessionFileLinksListFragment_MembersInjector(Provider<ProxyHelper> mProxyHelperProvider) {
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<SessionFileLinksListFragment> create(Provider<ProxyHelper> mProxyHelperProvider) {
    return new SessionFileLinksListFragment_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(SessionFileLinksListFragment instance) {
    // Calls the provider each time an instance is injected.
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  public static void injectMProxyHelper(SessionFileLinksListFragment instance, ProxyHelper mProxyHelper) {
    instance.mProxyHelper = mProxyHelper;
  }
}
