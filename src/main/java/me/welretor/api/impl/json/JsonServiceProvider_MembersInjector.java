/*
 * Dagger members injector for JsonServiceProvider. It keeps providers for PollService and
 * ActivityFeedV2Service and, in injectMembers, hands one value from each to
 * ServiceProvider_MembersInjector's static helpers. The injected fields therefore belong to the
 * ServiceProvider superclass and are set by that injector's code rather than here.
 */
package me.welretor.api.impl.json;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.impl.ServiceProvider_MembersInjector;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.PollService;

public final class JsonServiceProvider_MembersInjector implements MembersInjector<JsonServiceProvider> {
  private final Provider<PollService> pollServiceProvider;
  private final Provider<ActivityFeedV2Service> activityFeedV2ServiceProvider;

  public JsonServiceProvider_MembersInjector(
      Provider<PollService> pollServiceProvider,
      Provider<ActivityFeedV2Service> activityFeedV2ServiceProvider) {
    this.pollServiceProvider = pollServiceProvider;
    this.activityFeedV2ServiceProvider = activityFeedV2ServiceProvider;
  }

  public static MembersInjector<JsonServiceProvider> create(
      Provider<PollService> pollServiceProvider,
      Provider<ActivityFeedV2Service> activityFeedV2ServiceProvider) {
    return new JsonServiceProvider_MembersInjector(pollServiceProvider, activityFeedV2ServiceProvider);
  }

  @Override
  public void injectMembers(JsonServiceProvider instance) {
    // Poll service is set first, then the activity feed service; each provider's get is called
    // once per injectMembers call.
    ServiceProvider_MembersInjector.injectPollService(instance, pollServiceProvider.get());
    ServiceProvider_MembersInjector.injectActivityFeedV2Service(instance, activityFeedV2ServiceProvider.get());
  }
}
