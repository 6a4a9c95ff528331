/*
 * Adapts ApiModule.provideChannelService to Dagger's Factory interface. Its one dependency,
 * ServiceInfo, arrives through a Provider and is read on each get rather than at construction,
 * while the static proxy takes a ready ServiceInfo. Both reject a null return with a
 * NullPointerException carrying the shown message.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.ChannelService;

public final class ApiModule_ProvideChannelServiceFactory implements Factory<ChannelService> {

    private final ApiModule module;

    private final Provider<ServiceInfo> serviceInfoProvider;

    public ApiModule_ProvideChannelServiceFactory(ApiModule module, Provider<ServiceInfo> serviceInfoProvider) {
        this.module = module;
        this.serviceInfoProvider = serviceInfoProvider;
    }

    @Override
    public ChannelService get() {
        // The provider is queried before the module method runs, so a failure in producing
        // ServiceInfo surfaces here, before ChannelService.getInstance is reached.
        return Preconditions.checkNotNull(module.provideChannelService(serviceInfoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiModule_ProvideChannelServiceFactory create(ApiModule module, Provider<ServiceInfo> serviceInfoProvider) {
        return new ApiModule_ProvideChannelServiceFactory(module, serviceInfoProvider);
    }

    public static ChannelService proxyProvideChannelService(ApiModule instance, ServiceInfo serviceInfo) {
        return Preconditions.checkNotNull(instance.provideChannelService(serviceInfo), "Cannot return null from a non-@Nullable @Provides method");
    }
}
