/*
 * Dagger members injector that fills ApiRequest.UtilityDaggerWrapper.eventQueueManager.
 * injectMembers asks the provider for a value on each call and writes it through the static
 * helper, so the wrapper has its queue manager once ApiRequest's constructor has run.
 */
package me.welretor.api.impl.base;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.network.EventQueueManager;

public final class ApiRequest_UtilityDaggerWrapper_MembersInjector
    implements MembersInjector<ApiRequest.UtilityDaggerWrapper> {
  private final Provider<EventQueueManager> eventQueueManagerProvider;

  public ApiRequest_UtilityDaggerWrapper_MembersInjector(
      Provider<EventQueueManager> eventQueueManagerProvider) {
    this.eventQueueManagerProvider = eventQueueManagerProvider;
  }

  public static MembersInjector<ApiRequest.UtilityDaggerWrapper> create(
      Provider<EventQueueManager> eventQueueManagerProvider) {
    return new ApiRequest_UtilityDaggerWrapper_MembersInjector(eventQueueManagerProvider);
  }

  @Override
  public void injectMembers(ApiRequest.UtilityDaggerWrapper instance) {
    injectEventQueueManager(instance, eventQueueManagerProvider.get());
  }

  public static void injectEventQueueManager(
      ApiRequest.UtilityDaggerWrapper instance, EventQueueManager eventQueueManager) {
    // Direct field write, so the wrapper's field must stay non-private and in this package.
    instance.eventQueueManager = eventQueueManager;
  }
}
