/*
 * Supplies DownloadFileService's ProxyHelper: injectMembers takes one instance from the provider
 * on each call and writes it straight into the package-visible field.
 */
package me.welretor.cache.offlinefile;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class DownloadFileService_MembersInjector implements MembersInjector<DownloadFileService> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public DownloadFileService_MembersInjector(Provider<ProxyHelper> mProxyHelperProvider) {
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<DownloadFileService> create(
      Provider<ProxyHelper> mProxyHelperProvider) {
    return new DownloadFileService_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(DownloadFileService instance) {
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  /**
   * Static form of the same assignment, usable without an injector instance; it works only because
   * the field is non-private and in this package.
   */
  public static void injectMProxyHelper(
      DownloadFileService instance, ProxyHelper mProxyHelper) {
    instance.mProxyHelper = mProxyHelper;
  }
}
