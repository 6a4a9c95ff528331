/*
 * Fills the proxyHelper field of LegacyWebsiteFragment.InjectedResources. injectMembers asks the
 * stored Provider for a ProxyHelper on each call and assigns it through the static
 * injectProxyHelper, which also accepts an existing helper directly.
 */
package me.welretor.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class LegacyWebsiteFragment_InjectedResources_MembersInjector implements MembersInjector<LegacyWebsiteFragment.InjectedResources> {
  private final Provider<ProxyHelper> proxyHelperProvider;

  public LegacyWebsiteFragment_InjectedResources_MembersInjector(Provider<ProxyHelper> proxyHelperProvider) {
    this.proxyHelperProvider = proxyHelperProvider;
  }

  public static MembersInjector<LegacyWebsiteFragment.InjectedResources> create(Provider<ProxyHelper> proxyHelperProvider) {
    return new LegacyWebsiteFragment_InjectedResources_MembersInjector(proxyHelperProvider);
  }

  @Override
  public void injectMembers(LegacyWebsiteFragment.InjectedResources instance) {
    injectProxyHelper(instance, proxyHelperProvider.get());
  }

  public static void injectProxyHelper(LegacyWebsiteFragment.InjectedResources instance, ProxyHelper proxyHelper) {
    instance.proxyHelper = proxyHelper;
  }
}
