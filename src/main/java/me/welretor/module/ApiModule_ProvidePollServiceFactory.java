/*
 * Adapts ApiModule.providePollService to Dagger's Factory interface. Both get and the static proxy
 * call it on a module instance and reject a null result through Preconditions.checkNotNull.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.api.model.v2.services.PollService;

public final class ApiModule_ProvidePollServiceFactory implements Factory<PollService> {

    private final ApiModule module;

    public ApiModule_ProvidePollServiceFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public PollService get() {
        // Every get builds a fresh PollServiceImpl; sharing one requires a scoping wrapper around
        // this factory.
        return Preconditions.checkNotNull(module.providePollService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiModule_ProvidePollServiceFactory create(ApiModule module) {
        return new ApiModule_ProvidePollServiceFactory(module);
    }

    public static PollService proxyProvidePollService(ApiModule instance) {
        return Preconditions.checkNotNull(instance.providePollService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
