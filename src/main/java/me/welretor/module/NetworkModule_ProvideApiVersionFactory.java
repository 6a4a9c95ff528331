/*
 * Supplies the API version string by passing the ServiceInfo from its provider to
 * NetworkModule.provideApiVersion. It does this through an instance bound to a module and
 * provider, or through a static call on a given module and ServiceInfo. Both paths reject a null
 * result with a NullPointerException carrying the fixed message.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;

public final class NetworkModule_ProvideApiVersionFactory implements Factory<String> {

    private final NetworkModule module;

    private final Provider<ServiceInfo> serviceInfoProvider;

    public NetworkModule_ProvideApiVersionFactory(NetworkModule module, Provider<ServiceInfo> serviceInfoProvider) {
        this.module = module;
        this.serviceInfoProvider = serviceInfoProvider;
    }

    @Override
    public String get() {
        // The provider is queried anew on each get call, so the version follows whatever
        // ServiceInfo it yields at that moment; nothing is cached here.
        return Preconditions.checkNotNull(module.provideApiVersion(serviceInfoProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static NetworkModule_ProvideApiVersionFactory create(NetworkModule module, Provider<ServiceInfo> serviceInfoProvider) {
        return new NetworkModule_ProvideApiVersionFactory(module, serviceInfoProvider);
    }

    /**
     * Proxies {@link NetworkModule#provideApiVersion(ServiceInfo)}.
     */
    public static String proxyProvideApiVersion(NetworkModule instance, ServiceInfo serviceInfo) {
        return Preconditions.checkNotNull(instance.provideApiVersion(serviceInfo),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
