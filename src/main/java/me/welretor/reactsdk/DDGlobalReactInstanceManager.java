package me.welretor.reactsdk;

import android.app.Application;
import android.content.Context;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * One React instance shared by every screen that shows the event's React activity cards, so the
 * cards' bundle is loaded once. It belongs to the current event: release it before switching
 * events, and the next use loads the new event's bundle.
 */
public class DDGlobalReactInstanceManager {

    /**
     * One per process; release clears it.
     */
    private static DDGlobalReactInstanceManager sInstance;

    /**
     * Set by GraphInjector; handed to the cards through the "DDBindings" module.
     */
    ReactSDK reactSDK;

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    /**
     * The application must implement GraphInjector, or this cast throws ClassCastException.
     */
    private DDGlobalReactInstanceManager(Application application) {
        mApplication = application;
        ((GraphInjector) application).inject(this);
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DDGlobalReactInstanceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DDGlobalReactInstanceManager((Application) context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The shared instance, created on first use from the bundle downloaded from bundleUrl (see
     * DDReactDownloadService); later calls return it whatever URL they pass.
     */
    public synchronized ReactInstanceManager getReactInstanceManager(String bundleUrl) {
        // bundleUrl is read only here; a different URL has no effect until release.
        if (mReactInstanceManager == null) {
            // setJSBundleFile takes a local path, so the bundle has to be downloaded before the
            // first call.
            mReactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(mApplication)
                    .setJSBundleFile(ReactUtils.getReactFile(bundleUrl, mApplication).getAbsolutePath())
                    .setJSMainModuleName("index.android")
                    .addPackage(new MainReactPackage())
                    .addPackage(new BindingsPackage(reactSDK))
                    .setUseDeveloperSupport(false)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                    .build();
        }
        return mReactInstanceManager;
    }

    /**
     * Destroys the shared instance, if one was made; a later getInstance starts afresh.
     */
    public static synchronized void release() {
        if (sInstance != null && sInstance.mReactInstanceManager != null) {
            sInstance.mReactInstanceManager.onDestroy();
        }
        // Cleared even if no React instance was made, so the next getInstance injects afresh.
        sInstance = null;
    }

    /**
     * The cards live inside other screens, so they get no action bar callbacks.
     */
    private static class BindingsPackage implements ReactPackage {
        private final ReactSDK mReactSDK;

        BindingsPackage(ReactSDK reactSDK) {
            mReactSDK = reactSDK;
        }

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            // null: the cards get no ActionBarCallbacks.
            return Collections.<NativeModule>singletonList(new DDReactBindingsModule(reactContext, mReactSDK, null));
        }

        @Override
        public List<Class<? extends JavaScriptModule>> createJSModules() {
            return Collections.emptyList();
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }
}
