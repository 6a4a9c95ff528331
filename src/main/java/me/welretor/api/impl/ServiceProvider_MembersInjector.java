/*
 * Dagger members injector that fills the two @Inject fields of a ServiceProvider from their
 * providers. injectMembers asks each provider for a value on every call and writes it straight
 * into the package-private field through the static helpers.
 */
package me.welretor.api.impl;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.PollService;

public final class ServiceProvider_MembersInjector implements MembersInjector<ServiceProvider> {
    private final Provider<PollService> pollServiceProvider;

    private final Provider<ActivityFeedV2Service> activityFeedV2ServiceProvider;

    public ServiceProvider_MembersInjector(Provider<PollService> pollServiceProvider, Provider<ActivityFeedV2Service> activityFeedV2ServiceProvider) {
        this.pollServiceProvider = pollServiceProvider;
        this.activityFeedV2ServiceProvider = activityFeedV2ServiceProvider;
    }

    public static MembersInjector<ServiceProvider> create(Provider<PollService> pollServiceProvider, Provider<ActivityFeedV2Service> activityFeedV2ServiceProvider) {
        return new ServiceProvider_MembersInjector(pollServiceProvider, activityFeedV2ServiceProvider);
    }

    @Override
    public void injectMembers(ServiceProvider instance) {
        // The poll service is assigned before the activity feed service. Whether get() returns a
        // shared or a fresh instance depends on how each binding is scoped.
        injectPollService(instance, pollServiceProvider.get());
        injectActivityFeedV2Service(instance, activityFeedV2ServiceProvider.get());
    }

    /**
     * Callable on its own, for example to swap in a different PollService, without involving any
     * Provider.
     */
    public static void injectPollService(ServiceProvider instance, PollService pollService) {
        instance.pollService = pollService;
    }

    public static void injectActivityFeedV2Service(ServiceProvider instance, ActivityFeedV2Service activityFeedV2Service) {
        instance.activityFeedV2Service = activityFeedV2Service;
    }
}
