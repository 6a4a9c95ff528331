/*
 * Dagger members injector that fills the package-visible reactSDK field of a
 * DDGlobalReactInstanceManager. injectMembers asks the provider for a ReactSDK on each call and
 * passes it to the static injectReactSDK, which a component may also call directly with an
 * instance it already holds.
 */
package me.welretor.reactsdk;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DDGlobalReactInstanceManager_MembersInjector
    implements MembersInjector<DDGlobalReactInstanceManager> {
  private final Provider<ReactSDK> reactSDKProvider;

  public DDGlobalReactInstanceManager_MembersInjector(
      Provider<ReactSDK> reactSDKProvider) {
    this.reactSDKProvider = reactSDKProvider;
  }

  public static MembersInjector<DDGlobalReactInstanceManager> create(
      Provider<ReactSDK> reactSDKProvider) {
    return new DDGlobalReactInstanceManager_MembersInjector(reactSDKProvider);
  }

  @Override
  public void injectMembers(DDGlobalReactInstanceManager instance) {
    injectReactSDK(instance, reactSDKProvider.get());
  }

  public static void injectReactSDK(DDGlobalReactInstanceManager instance,
      ReactSDK reactSDK) {
    instance.reactSDK = reactSDK;
  }
}
