/*
 * Decides when the current event's app config must be fetched again, downloads it, reshapes its
 * grid into the bottom-bar layout and stores it, then starts the asset zip and React card
 * downloads. shouldDownloadConfig is the gate callers check, and downloadConfig starts the network
 * call whose result goes to handleAppConfigDownloadSuccess. Most state is read and written through
 * StateManager: config and asset flags, the last stored update date, the app version, colors and
 * the asset URL. The asset zip is downloaded by CloudConfigFileManager. It reports back through
 * DownloadReceiver, which turns result codes into calls on the ConfigAndAssetsDownloadListener
 * passed in at the start.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestFabIndicatorCallback;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.bottombar.TabConfig;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.gcm.GcmUtils;
import me.welretor.model.Admin;
import me.welretor.model.Colors;
import me.welretor.model.Grid;
import me.welretor.model.MicroAppsProperty;
import me.welretor.model.Url;
import me.welretor.reactsdk.DDReactDownloadService;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

import org.apache.commons.lang3.repacked.StringUtils;

public class ConfigAndAssetsDownloader {

    /**
     * Android URLs given to the grid entries this class builds itself: activity feed,
     * notifications and the more menu.
     */
    public static final String DD_ACTIVITY_FEED = "dd://activityfeed/";
    private static final String DD_NOTIFICATIONS = "dd://notifications/";
    private static final String DD_MORE = "dd://more/";

    /**
     * Indexes in the grid list where arrangeGridItems inserts its entries. The more menu is
     * appended instead when the list has MORE_MENU_POSITION or fewer items.
     */
    private static final int ACTIVITY_MENU_POSITION = 0;
    private static final int NOTIFICATION_POSITION = 1;
    private static final int MORE_MENU_POSITION = 4;

    /**
     * 1,800,000 ms is 30 minutes. isConfigOld uses this as the age past which a stored config
     * counts as old.
     */
    private static final long OLD_CONFIG_MILLISECONDS = 1800000L;
    private static final long OLD_CONFIG_MILLISECONDS_DEBUG = 60000L;

    /**
     * Fetches the app config for the current event and hands the first returned entry to
     * handleAppConfigDownloadSuccess. Errors are logged and reported to the listener through
     * onConfigDownloadError.
     */
    public static void downloadConfig(final AppCompatActivity context, final ConfigAndAssetsDownloadListener listener) {
        Admin event = EventConfigManager.getInstance(context).getEventConfig();
        ServerApi.getAppConfigV2(event.getId(), new NetworkRequestFabIndicatorCallback<List<Admin>>(context) {
            @Override
            public void onResult(ApiResponse<List<Admin>> response) {
                handleAppConfigDownloadSuccess(response, context, event, listener);
            }

            @Override
            public void onError(ResponseException e) {
                DDLog.e("Problems Downloading Config", e);
                listener.onConfigDownloadError();
            }
        });
    }

    /**
     * The checks run in order, and the first one that matches decides the result. Offline, no
     * selected event, or a blank event id all give false. Otherwise the result is true when the
     * event has no configuration, when config or assets were never stored, when the app version
     * went up, when the download is over 30 minutes old, or when the event's updated date is later
     * than the stored config date.
     */
    public static boolean shouldDownloadConfig(Context context) {
        boolean shouldDownload = false;

        // Do nothing if offline
        if(!WelreTorApplication.getInstance().checkNetworkService()) {
            return shouldDownload;
        }

        Admin selectedEvent = EventConfigManager.getInstance(context).getEventConfig();
        if (selectedEvent != null && !StringUtils.isBlank(selectedEvent.getId())) {
			// No configuration
            if (selectedEvent.getConfiguration() == null) {
                shouldDownload = true;
            }
            // We haven't successfully downloaded config before
            // or we haven't successfully downloaded current zip or
            // the app was updated or the config is old
            else if (!StateManager.isConfigDownloaded(context)
                    || !StateManager.isAssetsDownloaded(context)
                    || isAppUpdated(context)
                    || isConfigOld(context,selectedEvent)) {

                shouldDownload = true;
            } else if (selectedEvent.getUpdated().getTime() > StateManager.getUpdatedConfigDate(context).getTime()) {
                //the event config was updated after the config we last stored
                shouldDownload = true;
            }
        }
        return shouldDownload;
    }


    /**
     * The app version is saved before the result is checked, so isAppUpdated returns false
     * afterwards even if the config is unchanged. When the stored update date is at least the
     * received one and assets are present, nothing is saved and success is reported at once. An
     * empty or null list shows a toast and reports an error.
     */
    private static void handleAppConfigDownloadSuccess(ApiResponse<List<Admin>> response, Context context, Admin event, ConfigAndAssetsDownloadListener listener) {
        List<Admin> result = response.getValue();
        //We should update the app version regardless of data needing update
        int versionCode = GcmUtils.getAppVersion(context);
        StateManager.updateAppVersion(context, versionCode);

        if (result != null && !result.isEmpty()) {
            // The sync-time key is the onboarding activity's simple class name followed by the
            // event id.
            StateManager.setSyncTime(context, OnboardingFlowActivity.class.getSimpleName() + result.get(0).getId());
            if(StateManager.getUpdatedConfigDate(context).getTime() >= result.get(0).getUpdated().getTime()
                    && StateManager.isAssetsDownloaded(context)) {
                listener.onConfigDownloadSuccess();
                return;
            }
            StateManager.setConfigDownloadedAt(context, event);

            Admin self = result.get(0);

            // The grid has to be rearranged before saveConfig so that the stored config already
            // holds the inserted entries.
            arrangeGridItems(context, self);
            boolean configurationDownloadedSuccessfully = saveConfig(context, self);

            StateManager.setConfigDownloaded(context, configurationDownloadedSuccessfully);
            downloadReactTask(context);
            // Colors are kept only when a configuration is present, as in arrangeGridItems.
            if (self.getConfiguration() != null) {
                keepColors(context, self.getConfiguration().getColors());
            }
            // The update date is stored only after saving, so a later response with the same date
            // takes the early-return path above.
            StateManager.setUpdatedConfigDate(context, result.get(0).getUpdated());

            String assetsUrl = self.getAssetPackageUrl();
            // When the asset URL is unchanged and the assets are already present, success is
            // reported without a second download.
            if (shouldDownloadAssets(context, assetsUrl)) {
                downloadAssetsZip(context, assetsUrl, listener);
            } else {
                listener.onConfigDownloadSuccess();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
            listener.onConfigDownloadError();
        }
    }

	/**
	 * The activity feed entry is moved to the front: an existing one is reused, or a new one
	 * carrying only the feed URL is created. Its icon and title are always replaced. Then
	 * notifications go in at index 1 and the more menu after that. Example with [A,B,C] and no
	 * feed: [F,A,B,C], then [F,N,A,B,C]. The size is now 5, which is over 4, so the menu goes in
	 * at index 4: [F,N,A,B,M,C]. With an empty list: [F], then [F,N]. The size is 2, so the menu
	 * is appended: [F,N,M].
	 */
	private static void arrangeGridItems(Context context, Admin self) {
        if(self.getConfiguration() != null) {
            List<Grid> gridList = self.getConfiguration().getGrid();
            // This runs first so that a matching title entry is gone before the positions are
            // counted.
            removeAboutGrid(context, gridList);

            Grid activityFeedGrid = null;
            for (Grid grid : gridList) {
                if(grid.getMicroAppsProperty().getMicroApps().equals(MicroApps.ACTIVITYFEED)) {
                    activityFeedGrid = grid;
                    break;
                }
            }

            if(activityFeedGrid!=null) {
                gridList.remove(activityFeedGrid);
            } else {
                activityFeedGrid = new Grid();
                Url url = new Url();
                url.setAndroid(DD_ACTIVITY_FEED);
                activityFeedGrid.setUrl(url);
            }
            Resources res = context.getResources();
            // Clearing the icon leaves the named drawable resource as the icon source.
            activityFeedGrid.setIcon(null);
            activityFeedGrid.setIconResourceName(res.getResourceEntryName(R.drawable.activity));
            activityFeedGrid.setIconType(TabConfig.IconType.DD_ICON);
            activityFeedGrid.setTitle(context.getString(R.string.activity));

            gridList.add(ACTIVITY_MENU_POSITION, activityFeedGrid);

            //Notifications go second; the more menu goes at MORE_MENU_POSITION, or at the end if the list is shorter
            gridList.add(NOTIFICATION_POSITION, createNotification(context));
            if(gridList.size() > MORE_MENU_POSITION) {
                gridList.add(MORE_MENU_POSITION, createMoreMenu(context));
            } else {
                gridList.add(createMoreMenu(context));
            }
        } else {
            DDLog.e("No configuration for arrangeGridItems");
        }
    }

    /**
     * Removes the first entry whose title matches the app_by_welretor string, ignoring case.
     * The hide flag ends up false when such an entry is found and true when the last checked entry
     * did not match. With an empty list the flag is left unchanged. The loop breaks right after
     * remove, so the iterator is never advanced after the list is modified.
     */
    private static void removeAboutGrid(Context context, List<Grid> gridList) {
        for (Grid grid : gridList) {
            if (grid.getTitle().equalsIgnoreCase(context.getString(R.string.app_by_welretor))) {
                gridList.remove(grid);
                StateManager.setHideByWelretorSection(context, false);
                break;
            } else {
                StateManager.setHideByWelretorSection(context, true);
            }
        }
    }

    /**
     * Builds the notifications tab from local resources and the NOTIFICATIONS micro-app type. None
     * of it comes from the server config.
     */
    private static Grid createNotification(Context context) {
        Resources res = context.getResources();
        Grid notification = new Grid();
        notification.setTitle(context.getString(R.string.notifications));

        MicroAppsProperty microAppsProperty = new MicroAppsProperty();
        microAppsProperty.setMicroApps(MicroApps.NOTIFICATIONS);
        notification.setMicroAppsProperty(microAppsProperty);
        notification.setIconResourceName(res.getResourceEntryName(R.drawable.notifications));
        notification.setIconType(TabConfig.IconType.DD_ICON);
        Url url = new Url();
        url.setAndroid(DD_NOTIFICATIONS);
        notification.setUrl(url);
        return notification;
    }

    /**
     * Builds the more menu tab in the same way as createNotification, using the MORE_MENU
     * micro-app type and the more drawable.
     */
    private static Grid createMoreMenu(Context context) {
        Resources res = context.getResources();
        Grid moreMenu = new Grid();
        Url url = new Url();
        url.setAndroid(DD_MORE);
        moreMenu.setUrl(url);
        moreMenu.setIconResourceName(res.getResourceEntryName(R.drawable.more));
        moreMenu.setTitle(context.getString(R.string.more));
        moreMenu.setIconType(TabConfig.IconType.DD_ICON);

        MicroAppsProperty microAppsProperty = new MicroAppsProperty();
        microAppsProperty.setMicroApps(MicroApps.MORE_MENU);
        moreMenu.setMicroAppsProperty(microAppsProperty);
        return moreMenu;
    }

    private static void keepColors(Context c, List<Colors> colors) {
        StateManager.setColors(colors, c);
    }

    /**
     * The event is set as current even when saving the settings fails. Only the returned flag
     * shows whether the save worked.
     */
    private static boolean saveConfig(Context context, Admin admin) {
        boolean success = CloudConfigFileManager.saveConfigSettingsAndSetFlags(admin, context);
        StateManager.setCurrentEvent(context, admin);
        return success;
    }

    /**
     * Returns true if assets were never marked downloaded, or if the URL stored with them differs
     * from the new one. For example, if the stored URL is the same but the flag is false, it still
     * returns true.
     */
    private static boolean shouldDownloadAssets(Context context, String newUrl){
        return !StateManager.isAssetsDownloaded(context) || !StateManager.getAssetsUrl(context).equals(newUrl);
    }

    /**
     * Example: now is 10,000,000 and the download was stored at 8,000,000. Then 10,000,000 minus
     * 1,800,000 is 8,200,000, which is over 8,000,000, so the config is old. A download stored at
     * 8,300,000 would not be old.
     */
    private static boolean isConfigOld(Context context, Admin admin) {
        //Previous configuration is old if the configuration is expired by OLD_CONFIG_MILLISECONDS
        long old_config_seconds = OLD_CONFIG_MILLISECONDS;
        boolean isConfigOld = System.currentTimeMillis()-old_config_seconds > StateManager.getConfigDownloadedAt(context, admin);
        return isConfigOld;
    }

    /**
     * Returns true only when the installed version code is higher than the one last saved by
     * handleAppConfigDownloadSuccess.
     */
    private static boolean isAppUpdated(Context context) {
        boolean isUpdated = false;
        if(GcmUtils.getAppVersion(context) > StateManager.getAppVersion(context)) {
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * The work is queued on CloudConfigFileManager with the zip URL, a receiver for progress and
     * results, and a bearer auth header. The receiver's Handler is created on the calling thread,
     * so the listener callbacks run on that thread's looper.
     */
    protected static void downloadAssetsZip(Context context, String assetPackageUrl, ConfigAndAssetsDownloadListener listener) {
        Intent msgIntent = new Intent(context, CloudConfigFileManager.class);
        msgIntent.putExtra("ZIPURL", assetPackageUrl);
        msgIntent.putExtra("CloudConfigReceiver", new DownloadReceiver(new Handler(), assetPackageUrl, listener));
        msgIntent.putExtra("Authorization", getAuthHeaderValue(context));
        CloudConfigFileManager.enqueueWork(context, msgIntent);
    }

    /**
     * A missing or empty setting falls back to the default string resource. The URL is then passed
     * through ReactUtils, and a download is scheduled only if the result is not blank.
     */
    private static void  downloadReactTask(Context context) {
        String reactActivityCardsUrl = CloudConfigFileManager.getSetting(context, CloudConfigSetting.REACT_ACTIVITY_CARD_URL);
        if(reactActivityCardsUrl == null || reactActivityCardsUrl.isEmpty()) {
            reactActivityCardsUrl = context.getString(R.string.default_react_cards_url);
        }
        reactActivityCardsUrl = ReactUtils.configurePluginUrl(context.getResources(), reactActivityCardsUrl);
        if(StringUtils.isNotBlank(reactActivityCardsUrl)) {
            DDReactDownloadService.scheduleDownload(context, reactActivityCardsUrl);
        }
    }

    /**
     * Holds the asset URL so it can be saved with the downloaded flag. The listener is cleared
     * after success or failure, so at most one of those two callbacks reaches it.
     */
    private static class DownloadReceiver extends ResultReceiver {
        private String mAssetsUrl;
        private ConfigAndAssetsDownloadListener mListener;
        /**
         * Once a failure is received, a later finished code no longer marks assets as downloaded.
         */
        private boolean mHasError = false;

        public DownloadReceiver(Handler handler, String assetsUrl, ConfigAndAssetsDownloadListener listener) {
            super(handler);
            mAssetsUrl = assetsUrl;
            mListener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case 3: // download finished
                    if(!mHasError) {
                        // Saving the URL together with the flag lets shouldDownloadAssets skip the
                        // same zip next time.
                        StateManager.setAssetsDownloaded(WelreTorApplication.getInstance(), true, mAssetsUrl);
                        if(mListener!=null) {
                            mListener.onConfigDownloadSuccess();
                        }
                        mListener = null;
                    }
                    break;
                case 2: // download failed
                    Toast.makeText(WelreTorApplication.getInstance(), R.string.error_downloading_assets, Toast.LENGTH_SHORT).show();
                    mHasError = true;
                    if(mListener!=null) {
                        mListener.onConfigDownloadError();
                        mListener = null;
                    }
                    break;
                case 1: // download progress
                    // The progress value is read from the "progress" key in the result bundle.
                    int progress = resultData.getInt("progress");
                    if(mListener!=null) {
                        mListener.onConfigDownloadProgress(progress);
                    }
                    break;
            }
        }
    }

    /**
     * Receives progress and exactly one final outcome of a config and assets download, either
     * error or success.
     */
    public interface ConfigAndAssetsDownloadListener {
        public void onConfigDownloadError();
        public void onConfigDownloadProgress(int progress);
        public void onConfigDownloadSuccess();
    }

    /**
     * The header value is "Bearer " followed by the access token from the credentials stored in
     * shared preferences.
     */
    private static String getAuthHeaderValue(Context context) {
        IdentityCredentialStore identityCredentialStore = new SharedPrefIdentityCrendentialStore(context);
        DDLog.d("DD","returning auth header");
        return "Bearer "+identityCredentialStore.get().getAccessToken();
    }

}
