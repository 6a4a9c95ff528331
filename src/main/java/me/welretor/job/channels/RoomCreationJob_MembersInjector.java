/*
 * Dagger members injector that assigns the ChannelService field of a RoomCreationJob from a
 * provider. It is reached through the application component in both the constructor and onRun.
 */
package me.welretor.job.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.model.v2.services.ChannelService;

public final class RoomCreationJob_MembersInjector implements MembersInjector<RoomCreationJob> {
    private final Provider<ChannelService> mChannelServiceProvider;

    public RoomCreationJob_MembersInjector(Provider<ChannelService> mChannelServiceProvider) {
        this.mChannelServiceProvider = mChannelServiceProvider;
    }

    public static MembersInjector<RoomCreationJob> create(
            Provider<ChannelService> mChannelServiceProvider) {
        return new RoomCreationJob_MembersInjector(mChannelServiceProvider);
    }

    @Override
    public void injectMembers(RoomCreationJob instance) {
        // Takes a value from the provider on every call, so a job that is injected again gets a
        // fresh lookup.
        injectMChannelService(instance, mChannelServiceProvider.get());
    }

    public static void injectMChannelService(
            RoomCreationJob instance, ChannelService mChannelService) {
        instance.mChannelService = mChannelService;
    }
}
