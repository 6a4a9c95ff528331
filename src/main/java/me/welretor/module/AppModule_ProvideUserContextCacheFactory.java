/*
 * Adapts AppModule.provideUserContextCache to Dagger's Factory interface. Both get and the static
 * proxy call it and reject a null result through Preconditions.checkNotNull.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.cache.UserContextCache;

public final class AppModule_ProvideUserContextCacheFactory implements Factory<UserContextCache> {

    private final AppModule module;

    public AppModule_ProvideUserContextCacheFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public UserContextCache get() {
        // The cache comes from UserContextCacheImpl.getInstance, so repeated calls return whatever
        // that method hands out, and a null from it becomes a NullPointerException here.
        return Preconditions.checkNotNull(module.provideUserContextCache(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppModule_ProvideUserContextCacheFactory create(AppModule module) {
        return new AppModule_ProvideUserContextCacheFactory(module);
    }

    public static UserContextCache proxyProvideUserContextCache(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideUserContextCache(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
