/*
 * Dagger members injector for ReactSDKImpl: injectMembers takes one ServiceInfo from the provider
 * and assigns it to the instance's package-private serviceInfo field.
 */
package me.welretor.external;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;

public final class ReactSDKImpl_MembersInjector implements MembersInjector<ReactSDKImpl> {
  private final Provider<ServiceInfo> serviceInfoProvider;
  
  public ReactSDKImpl_MembersInjector(Provider<ServiceInfo> serviceInfoProvider) {  
    this.serviceInfoProvider = serviceInfoProvider;
  }

  public static MembersInjector<ReactSDKImpl> create(Provider<ServiceInfo> serviceInfoProvider) {  
      return new ReactSDKImpl_MembersInjector(serviceInfoProvider);
  }

  @Override
  public void injectMembers(ReactSDKImpl instance) {  
    injectServiceInfo(instance, serviceInfoProvider.get());
  }

  /**
   * Static so a caller already holding a ServiceInfo can set the field without going through a
   * provider.
   */
  public static void injectServiceInfo(ReactSDKImpl instance, ServiceInfo serviceInfo) {  
    instance.serviceInfo = serviceInfo;
  }
}
