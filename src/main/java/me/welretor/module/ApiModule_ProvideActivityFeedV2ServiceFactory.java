/*
 * Adapts ApiModule.provideActivityFeedV2Service to Dagger's Factory interface. Both get and the
 * static proxy call that method on a module instance and pass the result to
 * Preconditions.checkNotNull, which throws NullPointerException with the given message on null.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.api.model.v2.services.ActivityFeedV2Service;

public final class ApiModule_ProvideActivityFeedV2ServiceFactory implements Factory<ActivityFeedV2Service> {

    private final ApiModule module;

    public ApiModule_ProvideActivityFeedV2ServiceFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public ActivityFeedV2Service get() {
        // Nothing is cached here, so every call yields a new ActivityFeedV2ServiceImpl; sharing
        // one instance needs this factory wrapped by a scoping provider.
        return Preconditions.checkNotNull(module.provideActivityFeedV2Service(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiModule_ProvideActivityFeedV2ServiceFactory create(ApiModule module) {
        return new ApiModule_ProvideActivityFeedV2ServiceFactory(module);
    }

    public static ActivityFeedV2Service proxyProvideActivityFeedV2Service(ApiModule instance) {
        return Preconditions.checkNotNull(instance.provideActivityFeedV2Service(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
