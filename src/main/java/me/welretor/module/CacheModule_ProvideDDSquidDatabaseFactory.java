/*
 * Adapts CacheModule.provideDDSquidDatabase to Dagger's Factory interface. Both get and the static
 * proxy call it on a module instance and run the result through Preconditions.checkNotNull.
 */
package me.welretor.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.welretor.db.DDSquidDatabase;

public final class CacheModule_ProvideDDSquidDatabaseFactory implements Factory<DDSquidDatabase> {

    private final CacheModule module;

    public CacheModule_ProvideDDSquidDatabaseFactory(CacheModule module) {
        this.module = module;
    }

    @Override
    public DDSquidDatabase get() {
        // Each call constructs a new DDSquidDatabase, so several open database objects would
        // result unless a scoping provider wraps this factory.
        return Preconditions.checkNotNull(module.provideDDSquidDatabase(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CacheModule_ProvideDDSquidDatabaseFactory create(CacheModule module) {
        return new CacheModule_ProvideDDSquidDatabaseFactory(module);
    }

    public static DDSquidDatabase proxyProvideDDSquidDatabase(CacheModule instance) {
        return Preconditions.checkNotNull(instance.provideDDSquidDatabase(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
