package me.welretor.job.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.model.v2.services.ChannelService;

/**
 * Dagger members injector that sets the transient channel service on ChannelJoinJob.
 */
public final class ChannelJoinJob_MembersInjector implements MembersInjector<ChannelJoinJob> {
    private final Provider<ChannelService> mChannelServiceProvider;

    public ChannelJoinJob_MembersInjector(Provider<ChannelService> mChannelServiceProvider) {
        this.mChannelServiceProvider = mChannelServiceProvider;
    }

    public static MembersInjector<ChannelJoinJob> create(
            Provider<ChannelService> mChannelServiceProvider) {
        return new ChannelJoinJob_MembersInjector(mChannelServiceProvider);
    }

    @Override
    public void injectMembers(ChannelJoinJob instance) {
        // The service comes from the provider at injection time, so a restored job gets a live
        // instance.
        injectMChannelService(instance, mChannelServiceProvider.get());
    }

    public static void injectMChannelService(
            ChannelJoinJob instance, ChannelService mChannelService) {
        instance.mChannelService = mChannelService;
    }
}
