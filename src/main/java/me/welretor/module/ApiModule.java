/*
 * Supplies the poll, activity feed, messaging, channel and web socket objects, each marked
 * @Singleton so one component instance keeps one of each. PollServiceImpl and
 * ActivityFeedV2ServiceImpl are built with new. MessagingManager, ChannelService and
 * WebSocketManager come from their own getInstance methods, given either the stored Context or the
 * ServiceInfo binding that AppModule provides.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import java.net.URI;

import javax.inject.Singleton;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.model.v2.services.impl.ActivityFeedV2ServiceImpl;
import me.welretor.api.model.v2.services.impl.PollServiceImpl;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.cache.channels.MessagingManager;

@Module
public class ApiModule {

    private Context mContext;

    public ApiModule(Context context) {
        this.mContext = context;
    }

    @Provides
    @Singleton
    PollService providePollService(){
        return new PollServiceImpl();
    }

    @Provides
    @Singleton
    MessagingManager provideMessagingManager(){
        return MessagingManager.getInstance(mContext);
    }

    @Provides
    @Singleton
    ActivityFeedV2Service provideActivityFeedV2Service(){
        return new ActivityFeedV2ServiceImpl();
    }

    @Provides
    @Singleton
    ChannelService provideChannelService(ServiceInfo serviceInfo){
        return ChannelService.getInstance(serviceInfo);
    }

    @Provides
    @Singleton
    WebSocketManager provideWebSocketService(ServiceInfo serviceInfo){
        // URI.create throws IllegalArgumentException when the chat WSS url string is not a valid
        // URI, so such a value fails the first time this binding is requested.
        return WebSocketManager.getInstance(URI.create(serviceInfo.getApiChatWSSUrl()), mContext);
    }
}
