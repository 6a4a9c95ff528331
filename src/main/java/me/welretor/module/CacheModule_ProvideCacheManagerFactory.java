/*
 * Adapts CacheModule.provideCacheManager to Dagger's Factory interface. Both get and the static
 * proxy call it on a module instance and run the result through Preconditions.checkNotNull.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.cache.service.CacheManager;

public final class CacheModule_ProvideCacheManagerFactory implements Factory<CacheManager> {

    private final CacheModule module;

    public CacheModule_ProvideCacheManagerFactory(CacheModule module) {
        this.module = module;
    }

    @Override
    public CacheManager get() {
        // No caching happens here: each call constructs a new CacheManager, so single-instance use
        // relies on a scoping provider wrapping this factory.
        return Preconditions.checkNotNull(module.provideCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CacheModule_ProvideCacheManagerFactory create(CacheModule module) {
        return new CacheModule_ProvideCacheManagerFactory(module);
    }

    public static CacheManager proxyProvideCacheManager(CacheModule instance) {
        return Preconditions.checkNotNull(instance.provideCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
