/*
 * Fills an AuthorizationInterceptor's mProxyHelper from a Provider of ProxyHelper. injectMembers
 * takes one value from the provider per call and hands it to the static helper, which writes the
 * field directly, so the field cannot be private.
 */
package me.welretor.util;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class PicassoHelper_AuthorizationInterceptor_MembersInjector
    implements MembersInjector<PicassoHelper.AuthorizationInterceptor> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public PicassoHelper_AuthorizationInterceptor_MembersInjector(
      Provider<ProxyHelper> mProxyHelperProvider) {
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<PicassoHelper.AuthorizationInterceptor> create(
      Provider<ProxyHelper> mProxyHelperProvider) {
    return new PicassoHelper_AuthorizationInterceptor_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(PicassoHelper.AuthorizationInterceptor instance) {
    // Each call asks the provider again; whether that yields a new or a shared ProxyHelper depends
    // on the provider.
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  public static void injectMProxyHelper(
      PicassoHelper.AuthorizationInterceptor instance, ProxyHelper mProxyHelper) {
    instance.mProxyHelper = mProxyHelper;
  }
}
