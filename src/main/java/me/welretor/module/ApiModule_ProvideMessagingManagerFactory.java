/*
 * Adapts ApiModule.provideMessagingManager to Dagger's Factory interface. Both get and the static
 * proxy call it on a module instance and throw NullPointerException with the shown message if it
 * returns null.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.cache.channels.MessagingManager;

public final class ApiModule_ProvideMessagingManagerFactory implements Factory<MessagingManager> {

    private final ApiModule module;

    public ApiModule_ProvideMessagingManagerFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public MessagingManager get() {
        // Each call goes through MessagingManager.getInstance with the module's Context, so
        // whether repeated calls return one object depends on that method, not on this factory.
        return Preconditions.checkNotNull(module.provideMessagingManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApiModule_ProvideMessagingManagerFactory create(ApiModule module) {
        return new ApiModule_ProvideMessagingManagerFactory(module);
    }

    public static MessagingManager proxyProvideMessagingManager(ApiModule instance) {
        return Preconditions.checkNotNull(instance.provideMessagingManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
