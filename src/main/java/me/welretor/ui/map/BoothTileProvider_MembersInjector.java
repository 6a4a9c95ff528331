/*
 * Dagger members injector that sets BoothTileProvider's mProxyHelper field from a Provider.
 * injectMembers fetches a value from the provider on each call, and the static injectMProxyHelper
 * writes the field directly, which works because the field is package-private in the same package.
 */
package me.welretor.ui.map;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class BoothTileProvider_MembersInjector implements MembersInjector<BoothTileProvider> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public BoothTileProvider_MembersInjector(Provider<ProxyHelper> mProxyHelperProvider) {
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<BoothTileProvider> create(Provider<ProxyHelper> mProxyHelperProvider) {
    return new BoothTileProvider_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(BoothTileProvider instance) {
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  public static void injectMProxyHelper(BoothTileProvider instance, ProxyHelper mProxyHelper) {
    instance.mProxyHelper = mProxyHelper;
  }
}
