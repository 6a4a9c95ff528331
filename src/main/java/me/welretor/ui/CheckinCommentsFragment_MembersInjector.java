/*
 * Sets the fragment's ApiJobManager field from a Provider. injectMembers asks the provider for a
 * value on each call and assigns it straight to the field, which is why that field must be visible
 * within the package.
 */
package me.welretor.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class CheckinCommentsFragment_MembersInjector implements MembersInjector<CheckinCommentsFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public CheckinCommentsFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {  
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<CheckinCommentsFragment> create(Provider<ApiJobManager> mApiJobManagerProvider) {  
      return new CheckinCommentsFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(CheckinCommentsFragment instance) {  
    // Each injection calls Provider.get() once, and the provider decides whether that is a new or
    // a shared instance.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(CheckinCommentsFragment instance, ApiJobManager mApiJobManager) {  
    instance.mApiJobManager = mApiJobManager;
  }
}
