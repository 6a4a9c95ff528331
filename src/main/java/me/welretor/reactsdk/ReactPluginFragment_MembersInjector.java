/*
 * Dagger members injector for ReactPluginFragment: injectMembers takes a ReactSDK from the
 * provider on each call and assigns it to the fragment's package-visible reactSDK field through
 * the static injectReactSDK, which callers can also use directly.
 */
package me.welretor.reactsdk;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReactPluginFragment_MembersInjector
    implements MembersInjector<ReactPluginFragment> {
  private final Provider<ReactSDK> reactSDKProvider;

  public ReactPluginFragment_MembersInjector(Provider<ReactSDK> reactSDKProvider) {
    this.reactSDKProvider = reactSDKProvider;
  }

  public static MembersInjector<ReactPluginFragment> create(
      Provider<ReactSDK> reactSDKProvider) {
    return new ReactPluginFragment_MembersInjector(reactSDKProvider);
  }

  @Override
  public void injectMembers(ReactPluginFragment instance) {
    injectReactSDK(instance, reactSDKProvider.get());
  }

  public static void injectReactSDK(ReactPluginFragment instance, ReactSDK reactSDK) {
    instance.reactSDK = reactSDK;
  }
}
