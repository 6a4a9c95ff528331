/*
 * Supplies the activity's one injected field. injectMembers gets an ApiJobManager from the
 * provider on each call and stores it in mApiJobManager through the static helper, and create only
 * wraps the provider. The activity calls this injection at the end of initSetup.
 */
package me.welretor.ui.agenda.attendeescan;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class AttendeeScanActivity_MembersInjector implements MembersInjector<AttendeeScanActivity> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public AttendeeScanActivity_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {  
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<AttendeeScanActivity> create(Provider<ApiJobManager> mApiJobManagerProvider) {  
      return new AttendeeScanActivity_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(AttendeeScanActivity instance) {  
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  /**
   * Writes the field directly, so the field must not be private.
   */
  public static void injectMApiJobManager(AttendeeScanActivity instance, ApiJobManager mApiJobManager) {  
    instance.mApiJobManager = mApiJobManager;
  }
}
