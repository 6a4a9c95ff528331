/*
 * Dagger module that picks a ProxyHelper once per module instance. provideProxyHelperHolder lazily
 * creates a holder and initializes it from the proxied-assets flag in StateManager, and
 * provideProxyHelper reads the helper out of that same holder. Because both paths go through the
 * cached field, the helper choice is fixed after the first call even if the flag later changes.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.StateManager;
import me.welretor.util.proxyhelper.DoNothingProxy;
import me.welretor.util.proxyhelper.WelreTorProxy;
import me.welretor.util.proxyhelper.ProxyHelper;

@dagger.Module
public class ProxyModule {

    private Context mContext;
    private ProxyHelperHolder mProxyHelperHolder;

    public ProxyModule(Context applicationContext) {
        // Stores the application context rather than the one passed in, so a short-lived context
        // is not retained by the module.
        mContext = applicationContext.getApplicationContext();
    }

    @Provides
    ProxyHelper provideProxyHelper() {
        return provideProxyHelperHolder().getProxyHelper();
    }

    @Singleton
    @Provides
    ProxyHelperHolder provideProxyHelperHolder() {
        // The null check keeps one holder per module even when provideProxyHelper calls this
        // method directly, outside Dagger's singleton scoping.
        if(mProxyHelperHolder == null) {
            mProxyHelperHolder = new ProxyHelperHolder();
            mProxyHelperHolder.initializeProxyHelper(mContext);
        }
        return mProxyHelperHolder;
    }

    public static class ProxyHelperHolder {
        private ProxyHelper mProxyHelper;

        public void initializeProxyHelper(Context applicationContext) {
            boolean isProxyEnabled = StateManager.getAreAssetsProxied(applicationContext);
            // When assets are proxied the WelreTorProxy is used, otherwise a DoNothingProxy, so
            // after this call the holder never returns null.
            mProxyHelper =  isProxyEnabled ? new WelreTorProxy(applicationContext) : new DoNothingProxy();
        }

        public ProxyHelper getProxyHelper() {
            return mProxyHelper;
        }
    }
}
