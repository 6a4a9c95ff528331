/*
 * Adapts AppModule.provideServiceInfo to Dagger's Factory interface. Both get and the static proxy
 * call it on a module instance and pass the result to Preconditions.checkNotNull.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.api.impl.base.ServiceInfo;

public final class AppModule_ProvideServiceInfoFactory implements Factory<ServiceInfo> {

    private final AppModule module;

    public AppModule_ProvideServiceInfoFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public ServiceInfo get() {
        // When reading the properties asset fails, provideServiceInfo returns null and this check
        // throws NullPointerException with the shown message, so dependants of ServiceInfo never
        // receive null.
        return Preconditions.checkNotNull(module.provideServiceInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppModule_ProvideServiceInfoFactory create(AppModule module) {
        return new AppModule_ProvideServiceInfoFactory(module);
    }

    public static ServiceInfo proxyProvideServiceInfo(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideServiceInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
