/*
 * Supplies a ProxyHelper by calling ProxyModule.provideProxyHelper, either through a factory bound
 * to one module or through the static proxy for a given module. Both throw a NullPointerException
 * if the module returns null.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.util.proxyhelper.ProxyHelper;

public final class ProxyModule_ProvideProxyHelperFactory implements Factory<ProxyHelper> {

    private final ProxyModule module;

    public ProxyModule_ProvideProxyHelperFactory(ProxyModule module) {
        this.module = module;
    }

    @Override
    public ProxyHelper get() {
        // The module reads the helper from its cached holder, so repeated get calls on the same
        // module return the same helper.
        return Preconditions.checkNotNull(module.provideProxyHelper(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProxyModule_ProvideProxyHelperFactory create(ProxyModule module) {
        return new ProxyModule_ProvideProxyHelperFactory(module);
    }

    /**
     * Proxies {@link ProxyModule#provideProxyHelper()}.
     */
    public static ProxyHelper proxyProvideProxyHelper(ProxyModule instance) {
        return Preconditions.checkNotNull(instance.provideProxyHelper(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
