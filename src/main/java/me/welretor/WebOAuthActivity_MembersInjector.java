/*
 * A Dagger members injector that assigns the injected serviceInfo field of WebOAuthActivity. The
 * constructor and create only keep the Provider. Each injectMembers call asks the Provider for a
 * ServiceInfo and stores it through the static injectServiceInfo, which can also be called
 * directly.
 */
package me.welretor;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;

public final class WebOAuthActivity_MembersInjector implements MembersInjector<WebOAuthActivity> {
  private final Provider<ServiceInfo> serviceInfoProvider;

  public WebOAuthActivity_MembersInjector(Provider<ServiceInfo> serviceInfoProvider) {
    this.serviceInfoProvider = serviceInfoProvider;
  }

  public static MembersInjector<WebOAuthActivity> create(Provider<ServiceInfo> serviceInfoProvider) {
    return new WebOAuthActivity_MembersInjector(serviceInfoProvider);
  }

  @Override
  public void injectMembers(WebOAuthActivity instance) {
    injectServiceInfo(instance, serviceInfoProvider.get());
  }

  public static void injectServiceInfo(WebOAuthActivity instance, ServiceInfo serviceInfo) {
    instance.serviceInfo = serviceInfo;
  }
}
