/*
 * Supplies SatisfactionCardActivityInfoView with its ApiJobManager. create wraps a provider, and
 * injectMembers asks that provider for an instance on every call and writes it into the view's
 * package-visible apiJobManager field. The static injectApiJobManager sets the field directly from
 * an instance the caller already holds.
 */
package me.welretor.ui.cards;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class SatisfactionCardActivityInfoView_MembersInjector implements MembersInjector<SatisfactionCardActivityInfoView> {
  private final Provider<ApiJobManager> apiJobManagerProvider;

  public SatisfactionCardActivityInfoView_MembersInjector(Provider<ApiJobManager> apiJobManagerProvider) {
    this.apiJobManagerProvider = apiJobManagerProvider;
  }

  public static MembersInjector<SatisfactionCardActivityInfoView> create(Provider<ApiJobManager> apiJobManagerProvider) {
    return new SatisfactionCardActivityInfoView_MembersInjector(apiJobManagerProvider);
  }

  @Override
  public void injectMembers(SatisfactionCardActivityInfoView instance) {
    injectApiJobManager(instance, apiJobManagerProvider.get());
  }

  public static void injectApiJobManager(SatisfactionCardActivityInfoView instance, ApiJobManager apiJobManager) {
    instance.apiJobManager = apiJobManager;
  }
}
