/*
 * Sets the four injected fields of WelreTorApplication from Providers captured at construction.
 * injectMembers calls get() on each provider once per call and writes each result straight into
 * the matching field, which needs those fields to be non-private and in this package. The static
 * inject methods let a single field be set on its own.
 */
package me.welretor;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;
import me.welretor.module.ProxyModule;

public final class WelreTorApplication_MembersInjector
    implements MembersInjector<WelreTorApplication> {
  public WelreTorApplication_MembersInjector(
      Provider<CacheManager> mCacheManagerProvider,
      Provider<DDSquidDatabase> mDDSquidDatabaseProvider,
      Provider<EventQueueManager> mEventQueueManagerProvider,
      Provider<ProxyModule.ProxyHelperHolder> mProxyHelperHolderProvider) {
    this.mCacheManagerProvider = mCacheManagerProvider;
    this.mDDSquidDatabaseProvider = mDDSquidDatabaseProvider;
    this.mEventQueueManagerProvider = mEventQueueManagerProvider;
    this.mProxyHelperHolderProvider = mProxyHelperHolderProvider;
  }

  /**
   * Same as calling the constructor; no provider is queried until injectMembers runs.
   */
  public static MembersInjector<WelreTorApplication> create(
      Provider<CacheManager> mCacheManagerProvider,
      Provider<DDSquidDatabase> mDDSquidDatabaseProvider,
      Provider<EventQueueManager> mEventQueueManagerProvider,
      Provider<ProxyModule.ProxyHelperHolder> mProxyHelperHolderProvider) {
    return new WelreTorApplication_MembersInjector(
        mCacheManagerProvider,
        mDDSquidDatabaseProvider,
        mEventQueueManagerProvider,
        mProxyHelperHolderProvider);
  }

  @Override
  public void injectMembers(WelreTorApplication instance) {
    // Fields are set in a fixed order, cache manager first and proxy helper holder last, and a
    // provider that throws leaves the later fields unset.
    injectMCacheManager(instance, mCacheManagerProvider.get());
    injectMDDSquidDatabase(instance, mDDSquidDatabaseProvider.get());
    injectMEventQueueManager(instance, mEventQueueManagerProvider.get());
    injectMProxyHelperHolder(instance, mProxyHelperHolderProvider.get());
  }

  public static void injectMCacheManager(WelreTorApplication instance,
      CacheManager mCacheManager) {
    instance.mCacheManager = mCacheManager;
  }

  public static void injectMDDSquidDatabase(WelreTorApplication instance,
      DDSquidDatabase mDDSquidDatabase) {
    instance.mDDSquidDatabase = mDDSquidDatabase;
  }

  public static void injectMEventQueueManager(WelreTorApplication instance,
      EventQueueManager mEventQueueManager) {
    instance.mEventQueueManager = mEventQueueManager;
  }

  public static void injectMProxyHelperHolder(WelreTorApplication instance,
      ProxyModule.ProxyHelperHolder mProxyHelperHolder) {
    instance.mProxyHelperHolder = mProxyHelperHolder;
  }

  private final Provider<CacheManager> mCacheManagerProvider;

  private final Provider<DDSquidDatabase> mDDSquidDatabaseProvider;

  private final Provider<EventQueueManager> mEventQueueManagerProvider;

  private final Provider<ProxyModule.ProxyHelperHolder> mProxyHelperHolderProvider;
}
