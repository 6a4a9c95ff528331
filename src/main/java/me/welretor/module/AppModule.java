/*
 * Supplies the user context cache and the ServiceInfo that other modules build on. ServiceInfo
 * comes from reading a properties file, whose name is given to the constructor, out of the app's
 * assets and handing the loaded Properties to ServiceFactory.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Singleton;

import me.welretor.api.ServiceFactory;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.util.DDLog;

@Module
public class AppModule {

    private String propertyFile;
    private Context context;

    public AppModule(String propertyFile, Context context) {
        this.propertyFile = propertyFile;
        this.context = context;
    }

    @Provides
    @Singleton
    @SuppressWarnings("unused")
    UserContextCache provideUserContextCache() {
        return UserContextCacheImpl.getInstance();
    }

    @Provides
    @Singleton
    @SuppressWarnings("unused")
    ServiceInfo provideServiceInfo() {
        Properties props = new Properties();
        ServiceInfo serviceInfo;
        try {
            // The file is looked up by name in the assets through the stored Context, so a missing
            // file throws IOException at this call.
            InputStream is = context.getResources().getAssets().open(propertyFile);
            props.load(is);
            ServiceFactory serviceFactory = new ServiceFactory(props);
            serviceInfo = serviceFactory.getServiceInfo();
        } catch (IOException ex) {
            DDLog.e("AppModule", ex.getLocalizedMessage(), ex);
            serviceInfo = null;
        }
        return serviceInfo;
    }


}
