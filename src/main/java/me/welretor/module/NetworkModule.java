/*
 * Supplies the job manager, the event queue manager and the api version string. The last two are
 * derived from the ServiceInfo binding that AppModule provides.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.EventQueueManager;
import me.welretor.job.ApiJobManager;

@Module
public class NetworkModule {

    private final Context appContext;

    public NetworkModule(Context context) {
        this.appContext = context;
    }

    @Provides @Singleton
    ApiJobManager provideJobManager(){
        return ApiJobManager.getInstance(appContext);
    }

    @Provides @Singleton
    EventQueueManager provideEventQueueManager(ServiceInfo serviceInfo){
        return EventQueueManager.getInstance(appContext, serviceInfo);
    }

    @Provides @Named("apiVersion") @Singleton
    String provideApiVersion(ServiceInfo serviceInfo){
        return serviceInfo.getApiVersion();
    }

}
