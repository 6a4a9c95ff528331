/*
 * Sets the injected ApiJobManager field on a BaseChatAdapter, implementing Dagger's
 * MembersInjector with a provider given at construction.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class BaseChatAdapter_MembersInjector implements MembersInjector<BaseChatAdapter> {
  private final Provider<ApiJobManager> apiJobManagerProvider;

  public BaseChatAdapter_MembersInjector(Provider<ApiJobManager> apiJobManagerProvider) {
    this.apiJobManagerProvider = apiJobManagerProvider;
  }

  public static MembersInjector<BaseChatAdapter> create(
      Provider<ApiJobManager> apiJobManagerProvider) {
    return new BaseChatAdapter_MembersInjector(apiJobManagerProvider);
  }

  @Override
  public void injectMembers(BaseChatAdapter instance) {
    // Asks the provider for an instance on every call, so whether adapters share one manager
    // depends on the provider's scope.
    injectApiJobManager(instance, apiJobManagerProvider.get());
  }

  public static void injectApiJobManager(BaseChatAdapter instance, ApiJobManager apiJobManager) {
    instance.apiJobManager = apiJobManager;
  }
}
