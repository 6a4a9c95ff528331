/*
 * Dagger members injector that fills the ChannelService field of a BlockUserJob from a provider.
 * The job's component calls it, and its static method can assign the field directly.
 */
package me.welretor.job.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.model.v2.services.ChannelService;

public final class BlockUserJob_MembersInjector implements MembersInjector<BlockUserJob> {
    private final Provider<ChannelService> mChannelServiceProvider;

    public BlockUserJob_MembersInjector(Provider<ChannelService> mChannelServiceProvider) {
        this.mChannelServiceProvider = mChannelServiceProvider;
    }

    public static MembersInjector<BlockUserJob> create(
            Provider<ChannelService> mChannelServiceProvider) {
        return new BlockUserJob_MembersInjector(mChannelServiceProvider);
    }

    @Override
    public void injectMembers(BlockUserJob instance) {
        // Asks the provider for a service on each call, so every job that is injected again gets
        // its own lookup.
        injectMChannelService(instance, mChannelServiceProvider.get());
    }

    public static void injectMChannelService(
            BlockUserJob instance, ChannelService mChannelService) {
        instance.mChannelService = mChannelService;
    }
}
