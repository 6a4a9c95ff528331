/*
 * Sets the three injected fields of OldEventPlumber from Dagger providers. injectMembers calls
 * get() on each provider and assigns the result in order: cache manager, event queue manager, then
 * database. The static inject methods write the fields directly, which requires those fields to be
 * visible in this package. The create factory only wraps the three providers into a new injector.
 */
package me.welretor.util;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;

public final class OldEventPlumber_MembersInjector implements MembersInjector<OldEventPlumber> {
    /**
     * A new value is requested from each provider on every injectMembers call. Whether that is a
     * shared instance depends on how the provider is bound.
     */
    private final Provider<CacheManager> mCacheManagerProvider;
    private final Provider<EventQueueManager> mEventQueueManagerProvider;
    private final Provider<DDSquidDatabase> mDDSquidDatabaseProvider;

    public OldEventPlumber_MembersInjector(Provider<CacheManager> mCacheManagerProvider, Provider<EventQueueManager> mEventQueueManagerProvider, Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
        this.mCacheManagerProvider = mCacheManagerProvider;
        this.mEventQueueManagerProvider = mEventQueueManagerProvider;
        this.mDDSquidDatabaseProvider = mDDSquidDatabaseProvider;
    }

    /**
     * The argument order here is cache manager, queue manager and database, which is the same as
     * the constructor's order.
     */
    public static MembersInjector<OldEventPlumber> create(Provider<CacheManager> mCacheManagerProvider,
                                                          Provider<EventQueueManager> mEventQueueManagerProvider,
                                                          Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
        return new OldEventPlumber_MembersInjector(mCacheManagerProvider, mEventQueueManagerProvider,
                mDDSquidDatabaseProvider);
    }

    @Override
    public void injectMembers(OldEventPlumber instance) {
        injectMCacheManager(instance, mCacheManagerProvider.get());
        injectMEventQueueManager(instance, mEventQueueManagerProvider.get());
        injectMDDSquidDatabase(instance, mDDSquidDatabaseProvider.get());
    }

    public static void injectMCacheManager(OldEventPlumber instance, CacheManager mCacheManager) {
        instance.mCacheManager = mCacheManager;
    }

    public static void injectMEventQueueManager(OldEventPlumber instance, EventQueueManager mEventQueueManager) {
        instance.mEventQueueManager = mEventQueueManager;
    }

    public static void injectMDDSquidDatabase(OldEventPlumber instance, DDSquidDatabase mDDSquidDatabase) {
        instance.mDDSquidDatabase = mDDSquidDatabase;
    }
}
