/*
 * Hosts a downloadable React plugin inside a fragment. onCreate resolves the URL and asks
 * ReactModuleDownloader for the bundle, keeping the returned ticket. The fragment listens on that
 * ticket only while resumed. onModuleDownloaded either builds a private ReactInstanceManager and
 * ReactRootView or shows an error toast. The instance manager follows the fragment's resume, pause
 * and destroy, and the root view is kept across view recreation and moved into each new container.
 * Toolbar requests from the plugin arrive through ActionBarCallbacks and are posted to the UI
 * thread, while mDefaultBackPressed decides whether Back goes to React or to the host.
 */
package me.welretor.reactsdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.BaseFragment;

/**
 * Shows a React plugin: downloads the bundle at the "ARGS" url (once per url, see
 * ReactModuleDownloader), then runs it in a React instance of its own, with the DDBindings module
 * and the plugin allowed to set the toolbar's title or hide it. Back goes to the plugin first.
 */
public class ReactPluginFragment extends BaseFragment implements ReactModuleDownloader.ReactModuleDownloadListener,
        ActionBarCallbacks, DefaultHardwareBackBtnHandler {

    /**
     * Filled by GraphInjector in onAttach and handed to the DDBindings module when PluginPackage
     * builds it.
     */
    ReactSDK reactSDK;

    private String mUrl;
    /**
     * Ticket returned by downloadModule, used to attach and detach this fragment as the listener
     * for that download.
     */
    private String mTicketId;
    /**
     * True from the download request until its result is received.
     */
    private boolean mDownloadPending;
    private ReactInstanceManager mReactInstanceManager;
    /**
     * Kept across onDestroyView and moved into the new container in onCreateView.
     */
    private ReactRootView mReactRootView;
    private ViewGroup mContainer;
    private View mProgress;
    /**
     * Set while the plugin hands Back back, so the next Back is not given to it again.
     */
    private boolean mDefaultBackPressed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((GraphInjector) context.getApplicationContext()).inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholders are filled once here, so the download and getReactFile in startPlugin use
        // the same URL and therefore the same local file.
        mUrl = ReactUtils.configurePluginUrl(getResources(), getArguments().getString("ARGS"));
        // Requested in onCreate, so each fragment instance asks once rather than on every return
        // to the screen.
        mTicketId = ReactModuleDownloader.INST.downloadModule(getActivity(), mUrl);
        mDownloadPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.react_plugin_fragment, container, false);
        mContainer = (ViewGroup) view.findViewById(R.id.react_plugin_container);
        mProgress = view.findViewById(R.id.react_plugin_progress);
        // When the download finished before this view was created, such as on return from the back
        // stack, the spinner is hidden right away.
        if (!mDownloadPending) {
            mProgress.setVisibility(View.GONE);
        }
        if (mReactRootView != null) {
            // A view can have only one parent, and the root view may still sit in the discarded
            // layout; addView would throw IllegalStateException otherwise.
            ViewGroup oldParent = (ViewGroup) mReactRootView.getParent();
            if (oldParent != null) {
                oldParent.removeView(mReactRootView);
            }
            mContainer.addView(mReactRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDownloadPending) {
            // Listening only between resume and pause keeps the downloader from calling a paused
            // fragment; mDownloadPending says whether there is still anything to listen for.
            ReactModuleDownloader.INST.safelyAddListener(this, mTicketId);
        }
        if (mReactInstanceManager != null) {
            // Passing this as the back handler is what lets React call invokeDefaultOnBackPressed.
            mReactInstanceManager.onResume(getActivity(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDownloadPending) {
            ReactModuleDownloader.INST.removeListener(mTicketId);
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            // This instance belongs to the fragment alone, unlike the shared card instance, so it
            // goes when the fragment does.
            mReactInstanceManager.onDestroy();
        }
    }

    @Override
    public void onModuleDownloaded(String status) {
        // Cleared before the isAdded check, so a result that arrives after detach still stops
        // onResume from registering again.
        mDownloadPending = false;
        // A detached fragment has no activity or views to update.
        if (!isAdded()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        // Any status other than STATUS_DONE is treated as a failure.
        if (DDReactDownloadService.STATUS_DONE.equals(status)) {
            startPlugin();
        } else {
            Toast.makeText(getActivity(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void startPlugin() {
        // Built with BEFORE_RESUME, so the instance stays paused until it receives onResume.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .setJSBundleFile(ReactUtils.getReactFile(mUrl, getActivity()).getAbsolutePath())
                .setJSMainModuleName("index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new PluginPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .build();
        mReactRootView = new ReactRootView(getActivity());
        mContainer.addView(mReactRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mReactRootView.startReactApplication(mReactInstanceManager, getModuleName(mUrl));
        // onResume may already have run before this manager existed, so a result received while
        // resumed resumes it here; otherwise the next onResume does.
        if (isResumed()) {
            mReactInstanceManager.onResume(getActivity(), this);
        }
    }

    /**
     * A plugin bundle registers its screen under the bundle's name, the file name up to its first
     * dot: ".../polls.android.bundle" registers "polls".
     */
    private static String getModuleName(String url) {
        String fileName = Uri.parse(url).getLastPathSegment();
        int dot = fileName.indexOf('.');
        // dot > 0 means a name with no dot, or one that starts with a dot such as ".bundle", is
        // used whole.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // React gets Back first. If the plugin does not use it, React calls
        // invokeDefaultOnBackPressed, which sets the flag and sends Back to the activity again.
        // The next call here then skips React, clears the flag and hands Back to super.
        if (mReactInstanceManager != null && !mDefaultBackPressed) {
            mReactInstanceManager.onBackPressed();
            return true;
        }
        mDefaultBackPressed = false;
        return super.onBackButtonPressed(keyCode);
    }

    /**
     * The plugin did not use Back, so the host handles it.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        if (getActivity() != null) {
            mDefaultBackPressed = true;
            getActivity().onBackPressed();
        }
    }

    /**
     * A plugin may hide the toolbar, which the host restores when leaving it.
     */
    @Override
    public boolean changesToolbar() {
        return true;
    }

    @Override
    public void onSetTitle(final String title) {
        if (getActivity() != null) {
            // Calls from the plugin may come from a React thread rather than the main thread, so
            // toolbar changes are posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFlockActionBarTitle(title);
                }
            });
        }
    }

    @Override
    public void onSetNavigationBarHidden(final boolean hidden) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionBar actionBar = getFlockActionBar();
                    // Without a toolbar there is nothing to hide or show.
                    if (actionBar == null) {
                        return;
                    }
                    if (hidden) {
                        actionBar.hide();
                    } else {
                        actionBar.show();
                    }
                }
            });
        }
    }

    /**
     * The DDBindings module, with this screen taking the toolbar calls.
     */
    private class PluginPackage implements ReactPackage {

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            // Passing the fragment as the callbacks is what sets this apart from the shared card
            // instance, which passes null.
            return Collections.<NativeModule>singletonList(new DDReactBindingsModule(reactContext, reactSDK, ReactPluginFragment.this));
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
