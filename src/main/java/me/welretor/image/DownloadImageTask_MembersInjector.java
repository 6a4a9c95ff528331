/*
 * Dagger members injector that fills DownloadImageTask's @Inject ProxyHelper field from a
 * Provider. create and the constructor only keep the Provider. Each injectMembers call asks the
 * Provider for an instance and assigns it through the static injectMProxyHelper.
 */
package me.welretor.image;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class DownloadImageTask_MembersInjector implements MembersInjector<DownloadImageTask> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public DownloadImageTask_MembersInjector(Provider<ProxyHelper> mProxyHelperProvider) {
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<DownloadImageTask> create(Provider<ProxyHelper> mProxyHelperProvider) {
    return new DownloadImageTask_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(DownloadImageTask instance) {
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  public static void injectMProxyHelper(DownloadImageTask instance, ProxyHelper mProxyHelper) {
    instance.mProxyHelper = mProxyHelper;
  }
}
