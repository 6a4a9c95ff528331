/*
 * Builds an EventQueueManager by fetching a ServiceInfo from the injected provider and handing it
 * to NetworkModule.provideEventQueueManager. A static route takes the ServiceInfo directly
 * instead. Each route throws a NullPointerException with a fixed message if the module method
 * returns null.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.EventQueueManager;

public final class NetworkModule_ProvideEventQueueManagerFactory implements Factory<EventQueueManager> {

    private final NetworkModule module;

    private final Provider<ServiceInfo> serviceInfoProvider;

    public NetworkModule_ProvideEventQueueManagerFactory(NetworkModule module, Provider<ServiceInfo> serviceInfoProvider) {
        this.module = module;
        this.serviceInfoProvider = serviceInfoProvider;
    }

    @Override
    public EventQueueManager get() {
        // Nothing is cached here: each get call fetches a ServiceInfo and asks the module again,
        // so whether callers share one manager depends on the module method.
        return Preconditions.checkNotNull(module.provideEventQueueManager(serviceInfoProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static NetworkModule_ProvideEventQueueManagerFactory create(NetworkModule module, Provider<ServiceInfo> serviceInfoProvider) {
        return new NetworkModule_ProvideEventQueueManagerFactory(module, serviceInfoProvider);
    }

    /**
     * Proxies {@link NetworkModule#provideEventQueueManager(ServiceInfo)}.
     */
    public static EventQueueManager proxyProvideEventQueueManager(NetworkModule instance,
                                                                  ServiceInfo serviceInfo) {
        return Preconditions.checkNotNull(instance.provideEventQueueManager(serviceInfo),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
