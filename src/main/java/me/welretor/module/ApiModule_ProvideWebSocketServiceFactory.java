/*
 * Adapts ApiModule.provideWebSocketService to Dagger's Factory interface. It takes ServiceInfo
 * through a Provider that is read on each get, while the static proxy accepts a ServiceInfo
 * directly. Results pass through Preconditions.checkNotNull, so a null manager becomes a
 * NullPointerException with the shown message.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.websocket.WebSocketManager;

public final class ApiModule_ProvideWebSocketServiceFactory implements Factory<WebSocketManager> {

    private final ApiModule module;

    private final Provider<ServiceInfo> serviceInfoProvider;

    public ApiModule_ProvideWebSocketServiceFactory(ApiModule module, Provider<ServiceInfo> serviceInfoProvider) {
        this.module = module;
        this.serviceInfoProvider = serviceInfoProvider;
    }

    @Override
    public WebSocketManager get() {
        // Each call fetches ServiceInfo, then the module builds a URI from its chat WSS url and
        // calls WebSocketManager.getInstance. An invalid url string throws from URI.create before
        // any manager is obtained.
        return Preconditions.checkNotNull(module.provideWebSocketService(serviceInfoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiModule_ProvideWebSocketServiceFactory create(ApiModule module, Provider<ServiceInfo> serviceInfoProvider) {
        return new ApiModule_ProvideWebSocketServiceFactory(module, serviceInfoProvider);
    }

    public static WebSocketManager proxyProvideWebSocketService(ApiModule instance, ServiceInfo serviceInfo) {
        return Preconditions.checkNotNull(instance.provideWebSocketService(serviceInfo), "Cannot return null from a non-@Nullable @Provides method");
    }
}
