/*
 * Runs beacon monitoring as a scheduled job, but only when the user is logged in, beacon
 * notifications are enabled and the manager reports beacon support. It can also advertise an
 * iBeacon for exhibitor users. start and updateBeaconRegion schedule a job under one id and stop
 * cancels it. The first onStartJob of a service instance builds the foreground notification,
 * parsers, scan periods and range notifier, then binds. Every run adds regions for UUIDs passed in
 * the job extras. After binding, the distinct UUIDs in the beacon messages table are monitored,
 * and regions whose UUID left the table are dropped. mRegionList and mMonitorregionHashMap change
 * together, and each change rebuilds the RegionBootstrap, whose enter and exit callbacks start and
 * stop ranging.
 */
package me.welretor.ibeacon;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.android_notifications.AppNotificationChannel;
import me.welretor.android_notifications.NotificationHelper;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.dao.DDAsyncQueryHandler;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconService extends JobService implements BootstrapNotifier, BeaconConsumer {
    public static final String BEACON_UUID_EXTRA = "beaconUUID";
    private static final int JOB_ID = R.id.job_id_beacon_service;
    //Beacons
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private static final String TAG = "WelreTorBeacon";
    /**
     * Used as the query token passed to startQuery, so onQueryComplete can tell which branch to
     * run.
     */
    public static final int ADD_UUIDS_TO_RANGING = 432;
    public static final int REMOVE_STALE_UUIDS_FROM_RANGING = 433;
    //Scanning periods
    public static final long FOREGROUND_SCAN_PERIOD = 10000L;                   //example: 10000L  = 10sec
    public static final long FOREGROUND_BETWEEN_SCAN_PERIOD = 30000L;           //example: 30000L  = 30sec
    public static final long BACKGROUND_SCAN_PERIOD = 10000L;                   //example: 10000L = 10sec
    public static final long BACKGROUND_BETWEEN_SCAN_PERIOD = 120000L;          //example: 120000L = 2min

    private BeaconManager beaconManager;
    private BeaconTransmitter mBeaconTransmitter;
    private RangeNotifier rangeNotifier;

    /**
     * Created in setupBeaconManager and null before the first job initializes. It holds the same
     * regions as the map values.
     */
    private List<Region> mRegionList;
    /**
     * Suffix for region unique ids. It is never reset, so ids do not repeat within one service
     * instance.
     */
    private int mCount;

    private Context mContext;
    private BackgroundPowerSaver backgroundPowerSaver;

    private RegionBootstrap regionBootstrap;

    /**
     * Proximity UUID that this device advertises in startTransmitting.
     */
    public static final String UUID = "51EA51F9-2455-49FE-B751-09C609C70633";

    /**
     * Keyed by parsed UUID, so a UUID that is already present never gets a second region.
     */
    private HashMap<Identifier, Region> mMonitorregionHashMap = new HashMap<>();

    /**
     * Holds the parameters of the running job; it is non-null only after a successful onStartJob.
     */
    private JobParameters mJobParameters;
    /**
     * Guards the one-time setup in onStartJob. Later jobs on the same instance only add regions.
     */
    private boolean mIsInitialized;

    /**
     * Set by didEnterRegion and cleared by didExitRegion; startBeaconScanning ranges only while it
     * is true.
     */
    private boolean isInRegion = false;

    /**
     * Schedules the beacon service with the given beacon UUIDs to monitor
     *
     * @param pPersistedUUIDS beacon UUIDs to monitor
     */
    public static void updateBeaconRegion(Context pContext, ArrayList<String> pPersistedUUIDS) {
        // Converted to a String array because a PersistableBundle holds arrays, not lists.
        String[] beaconUUIDS = pPersistedUUIDS.toArray(new String[0]);
        PersistableBundle extras = new PersistableBundle();
        extras.putStringArray(BEACON_UUID_EXTRA, beaconUUIDS);
        // Uses the same job id as start, and JobScheduler replaces a job already scheduled under
        // that id.
        scheduleService(pContext, getBaseJobBuilder(pContext).setExtras(extras).build());
    }

    /**
     * Starts the beacon service
     */
    public static void start(Context pContext) {
        scheduleService(pContext, getBaseJobBuilder(pContext).build());
    }

    /**
     * Stops the beacon service
     */
    public static void stop(Context pContext) {
        JobScheduler jobScheduler = (JobScheduler) pContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(R.id.job_id_beacon_service);
    }

    public void startBeaconScanning() {
        if (isInRegion) {
            try {
                if (mRegionList != null) {
                    for (Region region : mRegionList) {
                        beaconManager.startRangingBeaconsInRegion(region);
                    }
                }
            } catch (RemoteException e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Stops ranging, unbinds, disables the bootstrap and ends foreground-service scanning. It does
     * nothing when no job ever set beaconManager.
     */
    public void stopBeaconScanning() {
        try {
            if(beaconManager!=null) {
                if (mRegionList != null) {
                    for (Region region : mRegionList) {
                        beaconManager.stopRangingBeaconsInRegion(region);
                    }
                }

                beaconManager.unbind(this);
                disableRegionBootstrap();
                beaconManager.disableForegroundServiceScanning();
            }
        } catch (RemoteException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        // Ranging and bootstrap are torn down before the notifier is removed and advertising
        // stops. The application-wide manager reference set in setupBeaconManager is then cleared.
        stopBeaconScanning();
        if (beaconManager != null && rangeNotifier != null) {
            beaconManager.removeRangeNotifier(rangeNotifier);
        }
        if (mBeaconTransmitter != null) {
            mBeaconTransmitter.stopAdvertising();
        }
        WelreTorApplication.getInstance().setBeaconManager(null);
        mJobParameters = null;
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters pJobParameters) {
        boolean success = false;
        // Set first because checkValidEnvironment and the setup steps read mContext.
        mContext = this.getBaseContext().getApplicationContext();
        beaconManager = BeaconManager.getInstanceForApplication(mContext);

        // When the environment check fails, jobFinished is called only if an earlier job's
        // parameters are stored. On a first run the method just returns false, which tells the
        // scheduler no work is pending.
        if (!checkValidEnvironment(beaconManager)) {
            DDLog.e(TAG, "Stopping the beacon service");
            if (mJobParameters != null) {
                mJobParameters = null;
                jobFinished(pJobParameters, false);
            }
        } else {
            if (!mIsInitialized) {
                initializeForegroundService();
                setupBeaconManager();

                // Advertising is attempted once per instance, during initialization. A failed
                // check is not retried on later jobs.
                if (checkTransmitPrerequisites(beaconManager)) {
                    startTransmitting();
                }

                mIsInitialized = true;
            }

            PersistableBundle persistableBundle = pJobParameters.getExtras();

            // Jobs from start carry no UUID array, so only jobs from updateBeaconRegion add
            // regions here.
            if(persistableBundle.getStringArray(BEACON_UUID_EXTRA) != null){
                addRegions(persistableBundle.getStringArray(BEACON_UUID_EXTRA));
            }

            mJobParameters = pJobParameters;

            // Returning true keeps the job running until jobFinished is called.
            success = true;
        }

        return success;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job after the system stops it.
        return true;
    }

    /**
     * Called by the library after bind in setupBeaconManager. The ADD query's results arrive
     * asynchronously in updateRanging's callback.
     */
    @Override
    public void onBeaconServiceConnect() {
        try {
            updateRanging(ADD_UUIDS_TO_RANGING);
            beaconManager.addRangeNotifier(rangeNotifier);
        } catch (Exception e) {
            DDLog.e(TAG, e.toString());
        }
    }

    /**
     * Returns the context stored in onStartJob, so it is null before the first job runs. The
     * library and checkTransmitPrerequisites call it.
     */
    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    @Override
    public void didEnterRegion(Region region) {
        // A single flag covers all regions.
        isInRegion = true;
        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        isInRegion = false;
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        /** Not used **/
    }

    /**
     * A minimum latency and an override deadline of 1 ms make the job run almost at once, with no
     * other constraints.
     */
    private static JobInfo.Builder getBaseJobBuilder(Context pContext) {
        return new JobInfo.Builder(R.id.job_id_beacon_service,
                new ComponentName(pContext, BeaconService.class))
                .setOverrideDeadline(1)
                .setMinimumLatency(1);
    }

    private static void scheduleService(Context pContext, JobInfo pJobInfo) {
        JobScheduler jobScheduler = (JobScheduler) pContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(pJobInfo);
    }

    /**
     * UUIDs not yet monitored get a region. The REMOVE query then drops every monitored UUID
     * absent from the beacon messages table, which can include ones added here.
     */
    private void addRegions(String[] pBeaconUUIDS) {
        for (String beaconUUID : pBeaconUUIDS) {
            Identifier identifier = Identifier.parse(beaconUUID);

            if(!mMonitorregionHashMap.containsKey(identifier)) {
                startScanningForBeaconsInRegion(identifier);
            }
        }
        updateRanging(REMOVE_STALE_UUIDS_FROM_RANGING);
    }

    /**
     * The user id's 32-bit hashCode becomes major and minor. For hash 0x12345678, major is 0x1234
     * (4660) and minor is 0x5678 (22136); a hash of -1 gives 65535 for both.
     * IllegalArgumentException from the parser or the beacon builder is logged, and nothing is
     * advertised.
     */
    private void startTransmitting() {
        String userId = StateManager.getUserId(mContext);
        try {
            int userIdInt = userId.hashCode();

            int majorId = majorIdForExhibitor(userIdInt);
            int minorId = minorIdForExhibitor(userIdInt);

            mBeaconTransmitter = new BeaconTransmitter(mContext, new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));

            Beacon beacon = new Beacon.Builder()
                    .setId1(UUID)
                    .setId2("" + majorId)
                    .setId3("" + minorId)
                    .setManufacturer(0)
                    .setTxPower(-59)
                    .setDataFields(Arrays.asList(new Long[]{0l}))
                    .build();

            mBeaconTransmitter.startAdvertising(beacon);
        } catch (IllegalArgumentException ex) {
            DDLog.e(TAG, ex.toString());
        }
    }

    private int majorIdForExhibitor(int pHash) {
        // Logical shift takes the top 16 bits unsigned, so the major stays within 0..65535.
        return pHash >>> 16;
    }

    private int minorIdForExhibitor(int pHash) {
        // Keeps the low 16 bits, 0..65535, which pairs with the high 16 bits in the major.
        return pHash & 0xFFFF;
    }

    private void setupBeaconManager() {
        // The manager is an application-wide instance, so the parser is added only while no
        // consumer is bound to it.
        if (!beaconManager.isAnyConsumerBound()) {
            // Detect iBeacon packets
            BeaconParser eddystoneParser = new BeaconParser().setBeaconLayout(IBEACON_LAYOUT);
            beaconManager.getBeaconParsers().add(eddystoneParser);
        }

        // setting for foreground
        beaconManager.setForegroundScanPeriod(FOREGROUND_SCAN_PERIOD);
        beaconManager.setForegroundBetweenScanPeriod(FOREGROUND_BETWEEN_SCAN_PERIOD);
        // setting for background
        beaconManager.setBackgroundScanPeriod(BACKGROUND_SCAN_PERIOD);
        beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_BETWEEN_SCAN_PERIOD);

        // Kept in a field; the library's BackgroundPowerSaver switches the manager between
        // foreground and background scan modes as the app's visibility changes.
        backgroundPowerSaver = new BackgroundPowerSaver(this.mContext);

        mRegionList = new ArrayList<Region>();

        rangeNotifier = new BeaconRangeNotifier(this.mContext);

        WelreTorApplication.getInstance().setBeaconManager(beaconManager);

        // Binding leads to onBeaconServiceConnect, where the first UUID query is issued.
        beaconManager.bind(this);
    }

    /**
     * Starts monitoring a region for beacons with the given UUID
     *
     * @param pIdentifier beacon UUID of the region
     */
    private void startScanningForBeaconsInRegion(Identifier pIdentifier) {
        // Null second and third identifiers match any major and minor. The first region is named
        // "WelreTorBeacon0", the next "WelreTorBeacon1".
        Region region = new Region("WelreTorBeacon" + mCount, pIdentifier, null, null);

        mCount++;
        mRegionList.add(region);

        try {
            beaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            DDLog.e(TAG, e.toString());
        }
        // The region is recorded even if starting to monitor threw, so it will not be retried for
        // the same UUID.
        mMonitorregionHashMap.put(pIdentifier, region);
        // The bootstrap is rebuilt after each added region so it covers the current list.
        setupRegionBootStrap();
    }

    /**
     * Any exception, such as checkAvailability throwing on devices without Bluetooth LE, is logged
     * and treated as invalid.
     */
    private boolean checkValidEnvironment(BeaconManager pBeaconManager) {
        boolean valid = false;

        try {
            if (StateManager.isLoggedIn(mContext) && StateManager.isBeaconNotificationEnabled(mContext)) {
                if (pBeaconManager.checkAvailability()) {
                    valid = true;
                }
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage());
        }

        return valid;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkTransmitPrerequisites(BeaconManager pBeaconManager) {
        boolean prerequisitesMet = false;

        // Advertising requires both the exhibitor role and the cloud config flag; otherwise it is
        // only logged at debug level.
        if ((StateManager.isCurrentUserAnExhibitor(mContext) && CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.EXHIBITOR_ADVERTISING_ENABLED))) {
            if (!checkValidEnvironment(pBeaconManager)) {
                prerequisitesMet = false;
            } else {
                try {
                    BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

                    BluetoothLeAdvertiser bluetoothAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                    if (bluetoothAdvertiser == null) {
                        DDLog.e(TAG, "Bluetooth LE advertising is null, device probably isn't supported");
                        prerequisitesMet = false;
                    } else {
                        prerequisitesMet = true;
                    }
                } catch(NoSuchMethodError | Exception ex){
                    DDLog.e(TAG, "Bluetooth LE advertising unavailable");
                    prerequisitesMet = false;
                }
            }
        } else {
            DDLog.d(TAG, "User should not transmit iBeacon signal");
        }

        return prerequisitesMet;
    }

    /**
     * The action doubles as the query token, so one callback handles both adding and pruning
     * against the same distinct-UUID query.
     */
    private void updateRanging(final int pAction) {
        DDAsyncQueryHandler queryHandler = new DDAsyncQueryHandler(this,
                new DDAsyncQueryHandler.AsyncQueryCallBack() {
                    @Override
                    public void onQueryComplete(int pToken, Object pCookie, Cursor pCursor) {
                        // getUUIDSFromCursor closes the cursor, and a null cursor yields an empty
                        // list.
                        List<Identifier> uuids = getUUIDSFromCursor(pCursor);

                        switch (pToken) {
                            case ADD_UUIDS_TO_RANGING:
                                for (Identifier uuid : uuids) {
                                    if (!mMonitorregionHashMap.containsKey(uuid)) {
                                        startScanningForBeaconsInRegion(uuid);
                                    }
                                }
                                break;

                            case REMOVE_STALE_UUIDS_FROM_RANGING:
                                // Removing through the iterator keeps the map iteration valid.
                                for (Iterator<Identifier> iterator = mMonitorregionHashMap.keySet().iterator(); iterator.hasNext(); ) {
                                    Identifier identifier = iterator.next();

                                    if (!uuids.contains(identifier)) {
                                        try {
                                            Region region = mMonitorregionHashMap.get(identifier);
                                            beaconManager.stopMonitoringBeaconsInRegion(region);
                                            mRegionList.remove(region);
                                            // The entry leaves the map and list only if stopping
                                            // monitoring did not throw; on failure the region
                                            // stays tracked.
                                            iterator.remove();
                                        } catch (Exception e) {
                                            DDLog.e(TAG, e.toString());
                                        }
                                    }
                                }
                                setupRegionBootStrap();
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onInsertComplete(int pArg0, Object pArg1, Uri pArg2) {
                    }

                });
        queryHandler.startQuery(pAction, null, BeaconMessagesTable.buildBeaconMesssageUniqueUUIDUri(), UtilCursor.IBeaconMessagesUUIDQuery.PROJECTION, null, null, null);
    }

    /**
     * The old bootstrap is disabled first, so only one RegionBootstrap is active, built from the
     * current region list.
     */
    private void setupRegionBootStrap() {
        disableRegionBootstrap();

        regionBootstrap = new RegionBootstrap(this, mRegionList);
    }

    private List<Identifier> getUUIDSFromCursor(Cursor pCursor) {
        List<Identifier> uuids = new ArrayList<>();
        if (pCursor != null) {
            try {
                if (pCursor.moveToFirst()) {
                    do {
                        // Each UUID is uppercased before parsing. If a row fails, the identifiers
                        // read before it are still returned.
                        uuids.add(Identifier.parse(pCursor.getString(0).toUpperCase()));
                    } while (pCursor.moveToNext());
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
            } finally {
                if (pCursor != null) {
                    // The finally block closes the cursor in both the normal and the exception
                    // case.
                    pCursor.close();
                }
            }
        }
        return uuids;
    }

    /**
     * Builds the ongoing "scanning" notification. Tapping it opens the activity feed, and its Turn
     * Off action broadcasts to StopBeaconServiceReceiver.
     */
    private void initializeForegroundService() {
        Intent notifyIntent = ActivityFeedFragmentActivity.createIntent(getBaseContext());
        PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent intentTurnOffBeacon = new Intent(this, StopBeaconServiceReceiver.class);
        intentTurnOffBeacon.setAction(StopBeaconServiceReceiver.getAction(getApplicationContext()));
        PendingIntent intentTurnOffBeaconPendingIntent = PendingIntent.getBroadcast(this, 0, intentTurnOffBeacon, 0);

        NotificationCompat.Builder builder = NotificationHelper.getInstance().builderForChannel(AppNotificationChannel.MISC);
        builder.setContentTitle(getString(R.string.Scanning_for_Beacons))
                .setColor(UIUtils.getPrimaryColor(getApplicationContext()))
                .setSmallIcon(R.drawable.ic_access_point)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setProgress(0, 0, true)
                .setContentIntent(intent)
                .addAction(R.drawable.ic_access_point_disabled, getString(R.string.Turn_Off), intentTurnOffBeaconPendingIntent);

        // The library allows foreground-service scanning to be enabled only before any consumer
        // binds, which is why onStartJob calls this before setupBeaconManager.
        beaconManager.enableForegroundServiceScanning(builder.build(), 456);
        // Scheduled scan jobs are turned off because scanning now runs in the foreground service.
        beaconManager.setEnableScheduledScanJobs(false);
        // These background periods are replaced by the BACKGROUND_* constants when
        // setupBeaconManager runs next.
        beaconManager.setBackgroundBetweenScanPeriod(0);
        beaconManager.setBackgroundScanPeriod(1100);
    }

    private void disableRegionBootstrap() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
    }

    /**
     * Besides cancelling the job, it turns the beacon notification setting off, so
     * checkValidEnvironment fails on any later start until the setting is turned back on.
     */
    public static class StopBeaconServiceReceiver extends BroadcastReceiver {

        private static final String ACTION = "StopBeaconService";

        public static String getAction(Context pContext) {
            // The package name prefix scopes the action to this app, giving the package name
            // followed by ".StopBeaconService".
            return pContext.getPackageName() + "." + ACTION;
        }

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            BeaconService.stop(pContext);
            StateManager.setBeaconNotification(pContext, false);
        }

    }

}
