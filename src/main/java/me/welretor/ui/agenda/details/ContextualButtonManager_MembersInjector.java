/*
 * Dagger members injector for ContextualButtonManager. injectMembers takes one ApiJobManager from
 * the provider on each call and writes it straight into the field. Each injected manager therefore
 * gets whatever instance the provider returns.
 */
package me.welretor.ui.agenda.details;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * Injects mApiJobManager into a ContextualButtonManager. The field must stay non-private so this
 * class can assign it.
 */
public final class ContextualButtonManager_MembersInjector implements MembersInjector<ContextualButtonManager> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public ContextualButtonManager_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<ContextualButtonManager> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new ContextualButtonManager_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(ContextualButtonManager instance) {
    // get() is called again for every instance, so the provider's scoping decides whether managers
    // share one ApiJobManager.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(
      ContextualButtonManager instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
