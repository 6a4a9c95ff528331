/*
 * Obtains the ApiJobManager from NetworkModule.provideJobManager, which takes no arguments, so the
 * factory holds only the module. Both get and the static proxy fail with a NullPointerException on
 * a null result.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.job.ApiJobManager;

public final class NetworkModule_ProvideJobManagerFactory implements Factory<ApiJobManager> {

    private final NetworkModule module;

    public NetworkModule_ProvideJobManagerFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public ApiJobManager get() {
        // Each call delegates to the module again rather than reusing an earlier result.
        return Preconditions.checkNotNull(module.provideJobManager(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static NetworkModule_ProvideJobManagerFactory create(NetworkModule module) {
        return new NetworkModule_ProvideJobManagerFactory(module);
    }

    /**
     * Proxies {@link NetworkModule#provideJobManager()}.
     */
    public static ApiJobManager proxyProvideJobManager(NetworkModule instance) {
        return Preconditions.checkNotNull(instance.provideJobManager(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
