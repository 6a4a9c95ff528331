/*
 * A Dagger members injector for Reviewer that keeps the ApiJobManager Provider given to create or
 * the constructor. On each injectMembers call it fetches an instance and assigns it to the
 * apiJobManager field through injectApiJobManager.
 */
package me.welretor.action;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class Reviewer_MembersInjector implements MembersInjector<Reviewer> {
  private final Provider<ApiJobManager> apiJobManagerProvider;

  public Reviewer_MembersInjector(Provider<ApiJobManager> apiJobManagerProvider) {
    this.apiJobManagerProvider = apiJobManagerProvider;
  }

  public static MembersInjector<Reviewer> create(Provider<ApiJobManager> apiJobManagerProvider) {
    return new Reviewer_MembersInjector(apiJobManagerProvider);
  }

  @Override
  public void injectMembers(Reviewer instance) {
    injectApiJobManager(instance, apiJobManagerProvider.get());
  }

  public static void injectApiJobManager(Reviewer instance, ApiJobManager apiJobManager) {
    instance.apiJobManager = apiJobManager;
  }
}
