/*
 * Exposes ProxyModule's ProxyHelperHolder by delegating to provideProxyHelperHolder, through a
 * factory bound to one module or a static proxy taking the module. A null result raises a
 * NullPointerException with a fixed message.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProxyModule_ProvideProxyHelperHolderFactory implements Factory<ProxyModule.ProxyHelperHolder> {

  private final ProxyModule module;

  public ProxyModule_ProvideProxyHelperHolderFactory(ProxyModule module) {
    this.module = module;
  }

  @Override
  public ProxyModule.ProxyHelperHolder get() {
    // The module caches the holder in a field, so every get on the same module returns one holder,
    // created and initialized on the first call.
    return Preconditions.checkNotNull(module.provideProxyHelperHolder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProxyModule_ProvideProxyHelperHolderFactory create(ProxyModule module) {
    return new ProxyModule_ProvideProxyHelperHolderFactory(module);
  }

  /**
   * Proxies {@link ProxyModule#provideProxyHelperHolder()}.
   */
  public static ProxyModule.ProxyHelperHolder proxyProvideProxyHelperHolder(ProxyModule instance) {
    return Preconditions.checkNotNull(instance.provideProxyHelperHolder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
