/*
 * Dagger members injector that sets the ChannelService field of a ChannelSendMessageJob from a
 * provider. It is used both in the job's constructor and at the start of onRun.
 */
package me.welretor.job.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.model.v2.services.ChannelService;

public final class ChannelSendMessageJob_MembersInjector implements MembersInjector<ChannelSendMessageJob> {
    private final Provider<ChannelService> mChannelServiceProvider;

    public ChannelSendMessageJob_MembersInjector(Provider<ChannelService> mChannelServiceProvider) {
        this.mChannelServiceProvider = mChannelServiceProvider;
    }

    public static MembersInjector<ChannelSendMessageJob> create(
            Provider<ChannelService> mChannelServiceProvider) {
        return new ChannelSendMessageJob_MembersInjector(mChannelServiceProvider);
    }

    @Override
    public void injectMembers(ChannelSendMessageJob instance) {
        // Asks the provider on each call, so a job restored from storage gets a service again
        // after its transient field was lost.
        injectMChannelService(instance, mChannelServiceProvider.get());
    }

    public static void injectMChannelService(
            ChannelSendMessageJob instance, ChannelService mChannelService) {
        instance.mChannelService = mChannelService;
    }
}
