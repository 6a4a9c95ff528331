/*
 * Supplies the CacheManager and the DDSquidDatabase, each built with new from the Context passed
 * to the constructor and kept as one instance per component by @Singleton.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;

@Module
public class CacheModule {

    Context context;

    public CacheModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    CacheManager provideCacheManager() {

        return new CacheManager(context);
    }

    @Provides
    @Singleton
    DDSquidDatabase provideDDSquidDatabase() {
        return new DDSquidDatabase(context);
    }


}
