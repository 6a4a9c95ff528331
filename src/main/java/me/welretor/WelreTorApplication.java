/*
 * Application subclass that builds the dependency graph, has it fill this object's injected
 * fields, then reads API and partner settings from bundled asset property files, restores any
 * stored login into the server API, and starts background work such as lead syncing, the agenda
 * alarm and the beacon service. A static instance captured in the constructor lets other code
 * reach these settings and helpers. initialize() does the property loading and user restore once,
 * unless setEventChanged(true) asks for a rerun. Logout and event clearing cancel queued requests
 * and wipe the database, preferences, notifications and downloaded files, while proxy change
 * events rerun proxy and image-loader setup.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;

import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.ApiDoNotCallManager;
import me.welretor.api.ApiDoNotCallManagerImpl;
import me.welretor.api.ServerApi;
import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.offlinefile.DownloadedFileCleaner;
import me.welretor.cache.service.CacheManager;
import me.welretor.crashmanager.CrashManager;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.dao.DDProvider;
import me.welretor.events.ProxySettingChangeEvent;
import me.welretor.ibeacon.BeaconService;
import me.welretor.ibeacon.BluetoothConnectivityManager;
import me.welretor.image.Utils;
import me.welretor.model.Lead;
import me.welretor.model.User;
import me.welretor.module.ApiModule;
import me.welretor.module.AppComponent;
import me.welretor.module.AppModule;
import me.welretor.module.CacheModule;
import me.welretor.module.DaggerAppComponent;
import me.welretor.module.NetworkModule;
import me.welretor.module.ProxyModule;
import me.welretor.module.ReactModule;
import me.welretor.reactsdk.DDGlobalReactInstanceManager;
import me.welretor.reactsdk.GraphInjector;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.PicassoHelper;
import me.welretor.util.SharedPreferenceUtils;
import me.welretor.util.offline.CacheBoundService;
import me.welretor.util.offline.LeadContentProviderAction;
import me.welretor.util.offline.LeadTaskQueueHelper;
import me.welretor.util.offline.NetworkConnectivityManager;

import org.altbeacon.beacon.BeaconManager;
import org.apache.commons.lang3.repacked.StringUtils;

public class WelreTorApplication extends Application implements GraphInjector {
    @Inject
    ProxyModule.ProxyHelperHolder mProxyHelperHolder;
    private static final String LOG_TAG = LogUtils.getTag(WelreTorApplication.class);
    /**
     * Assigned in the constructor, so getInstance() returns null until an instance has been
     * constructed.
     */
    private static WelreTorApplication applicationInstance;

    private static final String API_PROPERTIES_FILE = "api.properties";

    private static final String BUNDLE_ID = "api.bundle_id";
    private static final String BUNDLE_SECRET = "api.bundle_secret";
    private static final String OSF_URL = "api.osf_url";

    private static final String WEBVIEW_URL_KEY = "api.webview_url";
    private static final String ERROR_URL_KEY = "api.error_url";

    public static final int LIST_PAGE_SIZE = 20;

    /**
     * Together with isEventChanged this gates initialize(); isEventChanged is only changed through
     * setEventChanged, so once set true every initialize() call reloads everything.
     */
    private boolean isInitialized = false;
    private boolean isEventChanged = false;

    /**
     * Filled by initializePartners from partners.properties; each stays null if its key is absent
     * or the file fails to load.
     */
    private String twitterConsumerKey;
    private String twitterConsumerSecret;
    private String twitterCallbackUrl;
    private String twitterRequestUrl;
    private String twitterAccessUrl;
    private String twitterAuthorizeUrl;
    private String linkedInAppId;
    private String linkedInSecret;
    private String linkedInCallbackUrl;
    private String linkedInAuthorizeUrl;
    private String linkedInAccessTokenUrl;
    private String facebookAppId;
    private String facebookConsumerKey;
    private String facebookConsumerSecret;
    private String facebookCallbackUrl;
    private String facebookAuthorizeUrl;
    private String sentryDSN;

    @Inject
    CacheManager mCacheManager;

    @Inject
    EventQueueManager mEventQueueManager;

    @Inject
    DDSquidDatabase mDDSquidDatabase;

    /**
     * Read from api.properties by initializeApi; the getters below fall back to the defaults when
     * these are blank.
     */
    private String webviewUrl;
    private String errorUrl;

    private static final String DEFAULT_WEBVIEW_URL = "http://webapp.example/templates";
    private static final String DEFAULT_ERROR_URL = "https://webapp.example/invalid-app-route";

    private Resources resources;
    private BeaconManager beaconManager;
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private NetworkConnectivityManager connectivityManager;

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    public WelreTorApplication(){
        applicationInstance = this;
    }

    public static WelreTorApplication getInstance(){
        return applicationInstance;
    }

    public static User getUser(Context context) {
        return StateManager.getUser(context);
    }

    public void syncLeads() {
        // Only exhibitor users get lead syncing; the intent is handed to the work queue of
        // CacheBoundService rather than started directly.
        if (StateManager.isCurrentUserAnExhibitor(applicationInstance)) {
            Intent intent = new Intent(applicationInstance, CacheBoundService.class);
            CacheBoundService.enqueueWork(this, intent);
        }
    }

    public String getSentryDSN() {
        return sentryDSN;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFacebookConsumerKey() {
        return facebookConsumerKey;
    }

    public String getFacebookConsumerSecret() {
        return facebookConsumerSecret;
    }

    public String getFacebookCallbackUrl() {
        return facebookCallbackUrl;
    }

    public String getFacebookAuthorizeUrl() {
        return facebookAuthorizeUrl;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    public String getTwitterRequestUrl(){
        return twitterRequestUrl;
    }

    public String getTwitterAccessUrl() {
        return twitterAccessUrl;
    }

    public String getTwitterAuthorizeUrl() {
        return twitterAuthorizeUrl;
    }

    public String getTwitterCallbackUrl() {
        return twitterCallbackUrl;
    }

    public String getLinkedInAppId() {
        return linkedInAppId;
    }

    public String getLinkedInSecret() {
        return linkedInSecret;
    }

    public String getLinkedInAuthorizeUrl() {
        return linkedInAuthorizeUrl;
    }

    public String getLinkedInCallbackUrl() {
        return linkedInCallbackUrl;
    }

    public NetworkConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public String getLinkedInAccessTokenUrl() {
        return linkedInAccessTokenUrl;
    }

    /**
     * isNotBlank treats null, empty and whitespace-only alike, so a property value of "  " still
     * yields DEFAULT_WEBVIEW_URL.
     */
    public String getWebviewUrl(){
        return StringUtils.isNotBlank(webviewUrl) ? webviewUrl : DEFAULT_WEBVIEW_URL;
    }

    public String getErrorUrl() {
        return StringUtils.isNotBlank(errorUrl) ? errorUrl : DEFAULT_ERROR_URL;
    }

    private AppComponent mAppComponent;

    public void initialize(){
        // The first call always runs; later calls run only after setEventChanged(true).
        // initializeApi comes first so ServerApi.initialize has its properties and cache manager
        // before initializeUser sets credentials on it.
        if(!isInitialized || isEventChanged()){
            initializeApi();
            initializeApiDoNotCall();
            initializePartners();
            initializeUser();
            isInitialized = true;
        } else {
            DDLog.w(LOG_TAG, "App already initialized!");
        }
    }

    public void setLoggedIn(User user, String passwordToken){
        setLoggedInImpl(user,passwordToken);
    }

    public void setLoggedOut(boolean shouldRetainEmailAddress) {
        // A filter that returns true matches every request, so all queued network requests are
        // cancelled before the credentials and stored state are reset.
        mEventQueueManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        ChannelStateManager.clearChannelState(this);
        StateManager.setLoggedOut(this);
        ServerApi.resetUserCredentials();
        StateManager.clearGlobalUser(this);
        // Runs before the shared preferences are deleted, so the email retention choice is applied
        // while those preferences still exist.
        clearEventData(shouldRetainEmailAddress);
        SharedPreferenceUtils.deleteSharedPreferences(this);

        // The tracker is read, cleared, marked as not an initial login and then written back
        // through saveLoginFlowMetricsTracker.
        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        loginFlowMetricsTracker.clear(getApplicationContext());
        loginFlowMetricsTracker.setInitialLogin(false);
        LoginFlowMetricsTracker.saveLoginFlowMetricsTracker(this, loginFlowMetricsTracker);
    }

    public void clearEventData(boolean shouldRetainEmailAddress)
    {
        // Clears the local database, config and user preferences, resets the current event to
        // null, then removes synced leads and the event updater rows.
        mDDSquidDatabase.clearDatabase();
        CloudConfigFileManager.deleteConfigPrefs(this);
        StateManager.clearUserSettings(this);
        StateManager.clearSharedPref(this, shouldRetainEmailAddress);
        StateManager.setCurrentEvent(this,null);
        deleteSyncedLeads();
        // Null selection and arguments pass no row filter to the provider for this URI.
        getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
        UserContextCacheImpl.getInstance().refreshCache();
        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Pending downloads are cancelled before deleting files.
        final DownloadedFileCleaner downloadedFileCleaner = new DownloadedFileCleaner(getApplicationContext());
        downloadedFileCleaner.cancelAllPendingDownloads();
        downloadedFileCleaner.deleteAllDownloadedFiles();
    }

    public void updateUser(User user){
        // Keeps the stored password token and replaces only the user, then reapplies both to
        // StateManager and ServerApi.
        String passwordToken = StateManager.getPasswordToken(this);
        setLoggedInImpl(user, passwordToken);
    }

    public boolean isToPushToFacebook() {
        // The null check comes first so the second getUser call is only reached for a non-null
        // user; each call reads from StateManager again.
        return getUser(getApplicationContext()) != null &&
                getUser(getApplicationContext()).isOAuthConnectedToFacebook() &&
                StateManager.isToPushToFacebook(this);
    }


    public boolean isToPushToTwitter() {
        return getUser(getApplicationContext()) != null &&
                getUser(getApplicationContext()).isOAuthConnectedToTwitter() &&
                StateManager.isToPushToTwitter(this);
    }

    public boolean isPushToLinkedIn() {
        return getUser(getApplicationContext()) != null &&
                getUser(getApplicationContext()).isOAuthConnectedToLinkedIn() &&
                StateManager.isToPushToLinkedIn(this);
    }

    /**
     * Returns true when either Wi-Fi or mobile reports connected; since && binds tighter than ||,
     * each null check guards only its own isConnected call. Any other network type yields false.
     */
    public boolean checkNetworkService() {
        boolean check = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netWifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo netMobInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if(netWifiInfo != null && netWifiInfo.isConnected() || netMobInfo != null && netMobInfo.isConnected()){
            check = true;
        }else{
            check = false;
        }

        return check;
    }

    public LeadTaskQueueHelper provideLeadTaskQueue(){
        // Builds a new helper with a fresh Gson parser on every call.
        return LeadTaskQueueHelper.create(getApplicationContext(), Utils.createGsonParser());
    }

    private ApiDoNotCallManager mApiDoNotCallManager;

    public ApiDoNotCallManager getApiDoNotCallManager(){
        return mApiDoNotCallManager;
    }

    private void setApiDoNotCallManager(ApiDoNotCallManager apiDoNotCall){
        mApiDoNotCallManager = apiDoNotCall;
    }

    /**
     * Every module receives this application; AppModule also gets the api.properties asset name.
     */
    private AppComponent createAppComponent() {
        return DaggerAppComponent.builder()
                .appModule(new AppModule(API_PROPERTIES_FILE, this))
                .apiModule(new ApiModule(this))
                .cacheModule(new CacheModule(this))
                .networkModule(new NetworkModule(this))
                .reactModule(new ReactModule(this))
                .proxyModule(new ProxyModule(this))
                .build();
    }

    /**
     * Both inject overloads forward to mAppComponent, which exists only after onCreate has run
     * createAppComponent.
     */
    @Override
    public void inject(DDGlobalReactInstanceManager ddGlobalReactInstanceManager) {
        mAppComponent.inject(ddGlobalReactInstanceManager);
    }

    @Override
    public void inject(ReactPluginFragment reactPluginFragment) {
        mAppComponent.inject(reactPluginFragment);
    }

    public AppComponent appComponent() {
        return mAppComponent;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        // The component must be built and injected first: updateProxyConfiguration uses
        // mProxyHelperHolder and initialize passes mCacheManager to ServerApi.
        mAppComponent = createAppComponent();
        appComponent().inject(this);
        updateProxyConfiguration();
        // Set before initialize() because initializeApi and initializePartners open their asset
        // files through it.
        resources = getResources();
        initialize();

        // The consumer key and secret come from initializePartners, so this must follow
        // initialize(); they are null if partners.properties lacks them.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getTwitterConsumerKey(), getTwitterConsumerSecret());
        Fabric.with(this, new TwitterCore(authConfig));
        registerActivityLifecycleCallbacks(new ActivityLifeCycleHandler());

        connectivityManager = new NetworkConnectivityManager();
        BluetoothConnectivityManager connectivityManagerBT = new BluetoothConnectivityManager();
        connectivityManagerBT.startListening(this);
        // Bluetooth state is pushed once right after listening starts, and tracked only after the
        // crash reporter is set up.
        connectivityManagerBT.forceStateUpdate();
        new CrashManager().init(this, CrashManager.CRASH_SYSTEM.SENTRY);
        connectivityManagerBT.trackBluetoothState();

        // start cache service on app start
        syncLeads();

        // The login state checked here has already been restored by initializeUser inside
        // initialize().
        if (StateManager.isLoggedIn(this)) {
            Intent intent = AgendaAlarmService.createIntent(this,"CREATE");
            AgendaAlarmService.enqueueWork(this, intent);
        }
        BeaconService.start(getApplicationContext());

        // Registered last; EventBus delivers ProxySettingChangeEvent to onEventMainThread on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    private boolean isEventChanged() {
        return isEventChanged;
    }

    public void setEventChanged(boolean isEventChnaged) {
        isEventChanged = isEventChnaged;
    }

    @SuppressLint("NewApi")
    private void enableStrictMode() {
    }

    /**
     * If the asset cannot be opened the error is logged and props stays empty, so
     * ServerApi.initialize still runs and every value read below is null.
     */
    private void initializeApi() {
        AssetManager assetManager = resources.getAssets();
        Properties props = new Properties();

        try {
            InputStream inputStream = assetManager.open(API_PROPERTIES_FILE);
            props.load(inputStream);
        } catch (IOException e) {
            DDLog.e(LOG_TAG, e.getLocalizedMessage(), e);
        }

        ServerApi.initialize(props, mCacheManager);
        String bundledApp = props.getProperty(BUNDLE_ID);
        String bundledSecret = props.getProperty(BUNDLE_SECRET);
        String bundledOSFUrl = props.getProperty(OSF_URL);

        StateManager.setBundledApp(this, bundledApp);
        StateManager.setBundleSecrete(this, bundledSecret);
        StateManager.setOSFUrl(this, bundledOSFUrl);

        webviewUrl = props.getProperty(WEBVIEW_URL_KEY);
        errorUrl= props.getProperty(ERROR_URL_KEY);
    }

    private void initializeApiDoNotCall() {
        setApiDoNotCallManager(ApiDoNotCallManagerImpl.getInstance());
    }

    private void initializePartners() {
        AssetManager assetManager = resources.getAssets();
        Properties props = new Properties();

        try {
            InputStream inputStream = assetManager.open("partners.properties");
            props.load(inputStream);
        } catch (IOException e) {
            DDLog.e(LOG_TAG, e.getLocalizedMessage(), e);
        }

        twitterConsumerKey = props.getProperty("twitter.consumer_key");
        twitterConsumerSecret = props.getProperty("twitter.consumer_secret");
        twitterCallbackUrl = props.getProperty("twitter.callback_url");
        twitterRequestUrl = props.getProperty("twitter.api.request_url");
        twitterAccessUrl = props.getProperty("twitter.api.access_url");
        twitterAuthorizeUrl = props.getProperty("twitter.api.authorize_url");

        facebookAppId = props.getProperty("facebook.application_id");
        facebookConsumerKey = props.getProperty("facebook.consumer_key");
        facebookConsumerSecret = props.getProperty("facebook.consumer_secret");
        facebookCallbackUrl = props.getProperty("facebook.callback_url");
        facebookAuthorizeUrl = props.getProperty("facebook.authorize_url");

        linkedInAppId = props.getProperty("linkedin.application_id");
        linkedInSecret = props.getProperty("linkedin.application_secret");
        linkedInCallbackUrl = props.getProperty("linkedin.oauth_callback_url");
        linkedInAuthorizeUrl = props.getProperty("linkedin.oauth_authorize_url");
        linkedInAccessTokenUrl = props.getProperty("linkedin.oauth_access_token_url");

        sentryDSN = props.getProperty("sentry.dsn");
    }

    /**
     * Restores a saved session only when a non-blank user id is stored, reusing the stored user
     * and password token.
     */
    private void initializeUser() {
        String userId = StateManager.getUserId(this);

        if (StringUtils.isNotBlank(userId)) {
            User user = StateManager.getUser(this);
            String passwordToken = StateManager.getPasswordToken(this);
            setLoggedInImpl(user, passwordToken);
        }
    }

    /**
     * StateManager is updated first; a null user clears the server API credentials instead of
     * setting them.
     */
    private void setLoggedInImpl(User user, String passwordToken) {
        StateManager.setLoggedIn(this,user,passwordToken);

        if(user != null){
            ServerApi.setUserCredentials(user.getId(), passwordToken);
        }else{
            ServerApi.resetUserCredentials();
        }
    }

    private void deleteSyncedLeads(){
        DDLog.d("Offline", "Deleting synced leads");
        // Runs a DELETE through the lead content provider action, passing a new Lead with no
        // fields set.
        LeadContentProviderAction deleteLeadsAction = new LeadContentProviderAction(applicationInstance, LeadContentProviderAction.LeadContentProviderActionOperations.DELETE);
        Lead lead = new Lead();
        deleteLeadsAction.execute(lead);
    }

    private void updateProxyConfiguration() {
        mProxyHelperHolder.initializeProxyHelper(this);
        PicassoHelper.initializePicasso(this);
    }

    /**
     * Reruns proxy setup and Picasso initialization so both pick up the changed proxy settings.
     */
    public void onEventMainThread(ProxySettingChangeEvent event) {
        updateProxyConfiguration();
    }
}
