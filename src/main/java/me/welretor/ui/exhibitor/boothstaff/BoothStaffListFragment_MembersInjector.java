/*
 * A Dagger members injector for BoothStaffListFragment. It holds a provider of ApiJobManager, and
 * injectMembers fetches an instance from it and passes that to the base class injector's static
 * method, which sets the field declared on BaseUserListFragment.
 */
package me.welretor.ui.exhibitor.boothstaff;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;
import me.welretor.ui.BaseUserListFragment_MembersInjector;

public final class BoothStaffListFragment_MembersInjector implements MembersInjector<BoothStaffListFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public BoothStaffListFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {  
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<BoothStaffListFragment> create(Provider<ApiJobManager> mApiJobManagerProvider) {  
      return new BoothStaffListFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(BoothStaffListFragment instance) {  
    // A new get() is made on each injection, so whether instances are shared depends on how the
    // provider is scoped.
    BaseUserListFragment_MembersInjector.injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }
}
