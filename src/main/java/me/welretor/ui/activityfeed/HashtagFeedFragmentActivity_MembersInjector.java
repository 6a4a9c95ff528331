/*
 * Fills the two @Inject fields of HashtagFeedFragmentActivity from Dagger providers. injectMembers
 * asks each provider for a value at call time and writes it straight into the field: first the
 * user context cache, then the job manager. The static inject methods assign directly to the
 * package-private fields, which compiles only because this class shares their package.
 */
package me.welretor.ui.activityfeed;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.cache.UserContextCache;
import me.welretor.job.ApiJobManager;

public final class HashtagFeedFragmentActivity_MembersInjector implements MembersInjector<HashtagFeedFragmentActivity> {
  private final Provider<UserContextCache> mUserContextCacheProvider;
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public HashtagFeedFragmentActivity_MembersInjector(
      Provider<UserContextCache> mUserContextCacheProvider, Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mUserContextCacheProvider = mUserContextCacheProvider;
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<HashtagFeedFragmentActivity> create(Provider<UserContextCache> mUserContextCacheProvider, Provider<ApiJobManager> mApiJobManagerProvider) {
    return new HashtagFeedFragmentActivity_MembersInjector(mUserContextCacheProvider, mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(HashtagFeedFragmentActivity instance) {
    // Each call draws a fresh get() from the provider, so whether instances are shared depends on
    // the provider's scoping, not on this class.
    injectMUserContextCache(instance, mUserContextCacheProvider.get());
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMUserContextCache(HashtagFeedFragmentActivity instance, UserContextCache mUserContextCache) {
    instance.mUserContextCache = mUserContextCache;
  }

  public static void injectMApiJobManager(HashtagFeedFragmentActivity instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
