/*
 * On injectMembers, the injector takes one CacheManager from its provider and assigns it to the
 * text view's field. The static injectMCacheManger does that assignment alone, which needs the
 * field to stay visible within the package.
 */
package me.welretor.views;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.cache.service.CacheManager;

public final class SocialAutoCompleteTextView_MembersInjector
    implements MembersInjector<SocialAutoCompleteTextView> {
  private final Provider<CacheManager> mCacheMangerProvider;

  public SocialAutoCompleteTextView_MembersInjector(Provider<CacheManager> mCacheMangerProvider) {
    this.mCacheMangerProvider = mCacheMangerProvider;
  }

  public static MembersInjector<SocialAutoCompleteTextView> create(
      Provider<CacheManager> mCacheMangerProvider) {
    return new SocialAutoCompleteTextView_MembersInjector(mCacheMangerProvider);
  }

  @Override
  public void injectMembers(SocialAutoCompleteTextView instance) {
    injectMCacheManger(instance, mCacheMangerProvider.get());
  }

  public static void injectMCacheManger(SocialAutoCompleteTextView instance, CacheManager mCacheManger) {
    instance.mCacheManger = mCacheManger;
  }
}
