/*
 * Fills the ChannelService field of SessionChannelCreationJob from a Provider. injectMembers asks
 * the provider for a value on each call and passes it to injectMChannelService, which writes the
 * job's package-visible field directly.
 */
package me.welretor.job.channels;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.api.model.v2.services.ChannelService;

public final class SessionChannelCreationJob_MembersInjector
    implements MembersInjector<SessionChannelCreationJob> {
  private final Provider<ChannelService> mChannelServiceProvider;

  public SessionChannelCreationJob_MembersInjector(Provider<ChannelService> mChannelServiceProvider) {  
    this.mChannelServiceProvider = mChannelServiceProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<SessionChannelCreationJob> create(
      Provider<ChannelService> mChannelServiceProvider) {  
      return new SessionChannelCreationJob_MembersInjector(mChannelServiceProvider);
  }


  @Override
  public void injectMembers(SessionChannelCreationJob instance) {  
    injectMChannelService(instance, mChannelServiceProvider.get());
  }

  public static void injectMChannelService(SessionChannelCreationJob instance, ChannelService mChannelService) {  
    instance.mChannelService = mChannelService;
  }

}
