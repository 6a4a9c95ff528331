/*
 * Dagger members injector that sets BaseUserListFragment's job manager field from a provider,
 * fetching a value from the provider each time injectMembers runs. It writes the package-private
 * field directly, so it must stay in the same package.
 */
package me.welretor.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class BaseUserListFragment_MembersInjector implements MembersInjector<BaseUserListFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public BaseUserListFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {  
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<BaseUserListFragment> create(Provider<ApiJobManager> mApiJobManagerProvider) {  
      return new BaseUserListFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(BaseUserListFragment instance) {  
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  /**
   * Plain field assignment, callable without a provider when the value is already at hand.
   */
  public static void injectMApiJobManager(BaseUserListFragment instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
