/*
 * Dagger member injector that gives a LeaderBoardFragment its ApiJobManager from a provider. It
 * delegates the assignment to the field-setting helper of BaseUserListFragment_MembersInjector.
 */
package me.welretor.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class LeaderBoardFragment_MembersInjector implements MembersInjector<LeaderBoardFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public LeaderBoardFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {  
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<LeaderBoardFragment> create(Provider<ApiJobManager> mApiJobManagerProvider) {  
      return new LeaderBoardFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(LeaderBoardFragment instance) {  
    // get() is called on every injection, so whether fragments share one manager depends on how
    // the provider is bound.
    BaseUserListFragment_MembersInjector.injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }
}
