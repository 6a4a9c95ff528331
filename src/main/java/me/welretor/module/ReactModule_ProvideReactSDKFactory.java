/*
 * Creates the ReactSDK by calling ReactModule.provideReactSDK, either via a factory tied to one
 * module or a static proxy for a given module. It throws a NullPointerException on a null result.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.reactsdk.ReactSDK;

public final class ReactModule_ProvideReactSDKFactory implements Factory<ReactSDK> {

  private final ReactModule module;

  public ReactModule_ProvideReactSDKFactory(ReactModule module) {
    this.module = module;
  }

  @Override
  public ReactSDK get() {
    // Each get calls the module again, which constructs a new ReactSDKImpl; keeping a single
    // instance is left to whatever wraps this factory.
    return Preconditions.checkNotNull(module.provideReactSDK(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ReactModule_ProvideReactSDKFactory create(ReactModule module) {
    return new ReactModule_ProvideReactSDKFactory(module);
  }

  /**
   * Proxies {@link ReactModule#provideReactSDK()}.
   */
  public static ReactSDK proxyProvideReactSDK(ReactModule instance) {
    return Preconditions.checkNotNull(instance.provideReactSDK(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
