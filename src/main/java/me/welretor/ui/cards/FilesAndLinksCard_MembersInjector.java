/*
 * Injects FilesAndLinksCard's ProxyHelper field for Dagger. It holds a ProxyHelper provider, and
 * each injectMembers call takes one value from that provider and assigns it to the card's
 * mProxyHelper field.
 */
package me.welretor.ui.cards;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class FilesAndLinksCard_MembersInjector implements MembersInjector<FilesAndLinksCard> {
  private final Provider<ProxyHelper> mProxyHelperProvider;

  public FilesAndLinksCard_MembersInjector(Provider<ProxyHelper> mProxyHelperProvider) {  
    this.mProxyHelperProvider = mProxyHelperProvider;
  }

  public static MembersInjector<FilesAndLinksCard> create(Provider<ProxyHelper> mProxyHelperProvider) {  
      return new FilesAndLinksCard_MembersInjector(mProxyHelperProvider);
  }

  @Override
  public void injectMembers(FilesAndLinksCard instance) {  
    // get() is called once per injection. Whether each card receives the same instance depends on
    // how the binding is scoped.
    injectMProxyHelper(instance, mProxyHelperProvider.get());
  }

  /**
   * The static form lets the value be assigned directly without going through a provider.
   */
  public static void injectMProxyHelper(FilesAndLinksCard instance, ProxyHelper mProxyHelper) {  
    instance.mProxyHelper = mProxyHelper;
  }
}
