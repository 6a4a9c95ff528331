/*
 * Injects SearchUserListFragment by passing one ApiJobManager from the provider, taken on each
 * call, to BaseUserListFragment_MembersInjector.injectMApiJobManager, so the field is assigned by
 * the base injector's static method rather than here.
 */
package me.welretor.ui.itemlists;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;
import me.welretor.ui.BaseUserListFragment_MembersInjector;

public final class SearchUserListFragment_MembersInjector implements MembersInjector<SearchUserListFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public SearchUserListFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<SearchUserListFragment> create(Provider<ApiJobManager> mApiJobManagerProvider) {
    return new SearchUserListFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(SearchUserListFragment instance) {
    BaseUserListFragment_MembersInjector.injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }
}
