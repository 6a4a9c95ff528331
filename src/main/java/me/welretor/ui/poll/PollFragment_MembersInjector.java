/*
 * Fills PollFragment's UserContextCache field for dependency injection: each injectMembers call
 * takes a fresh value from the held provider and assigns it through the static helper.
 */
package me.welretor.ui.poll;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.cache.UserContextCache;

public final class PollFragment_MembersInjector implements MembersInjector<PollFragment> {
  private final Provider<UserContextCache> mUserContextCacheProvider;

  public PollFragment_MembersInjector(Provider<UserContextCache> mUserContextCacheProvider) {
    this.mUserContextCacheProvider = mUserContextCacheProvider;
  }

  public static MembersInjector<PollFragment> create(Provider<UserContextCache> mUserContextCacheProvider) {
    return new PollFragment_MembersInjector(mUserContextCacheProvider);
  }

  @Override
  public void injectMembers(PollFragment instance) {
    injectMUserContextCache(instance, mUserContextCacheProvider.get());
  }

  /**
   * Static and writes the package-visible field directly, so it can be called without an injector
   * instance.
   */
  public static void injectMUserContextCache(PollFragment instance, UserContextCache mUserContextCache) {
    instance.mUserContextCache = mUserContextCache;
  }
}
