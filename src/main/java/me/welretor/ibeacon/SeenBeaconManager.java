package me.welretor.ibeacon;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.model.BeaconMessage;
import me.welretor.util.DDLog;

/**
 * Counts down each beacon message across scans and fires a notification once its countdown reaches
 * zero.
 */
public class SeenBeaconManager{
    private Context mContext;

    long mPreviousScanTime = 0;
    long mCurrentScanTime = 0;

    private Map<String, BeaconMessage> mBeaconCountdownHashmap = new HashMap<>();
    protected List<BeaconMessage> mBeaconMessagesToIgnore = new ArrayList<>();

    private BeaconNotificationManager mBeaconNotificationManager;

    SeenBeaconManager (Context context, BeaconNotificationManager beaconNotificationManager){
        mContext = context;
        mBeaconNotificationManager = beaconNotificationManager;
    }

    public Map<String, BeaconMessage> getBeaconCountdownHashmap(){
        return mBeaconCountdownHashmap;
    }

    public void setBeaconCountdownHashmap(Map<String, BeaconMessage> beaconCountdownHashmap) {
        mBeaconCountdownHashmap = beaconCountdownHashmap;
    }

    public List<BeaconMessage> getBeaconIdsToIgnore() {
        return mBeaconMessagesToIgnore;
    }

    public void setBeaconIdsToIgnore(List<BeaconMessage> beaconIdsToIgnore) {
        mBeaconMessagesToIgnore = beaconIdsToIgnore;
    }

    /**
     * The first scan (no previous time) counts as zero elapsed so countdowns start fresh; later
     * scans return elapsed milliseconds, cast to int.
     */
    public int calcScanInterval(long previousScanTime, long currentScanTime) {
        if (previousScanTime == 0) {
            return 0;
        } else {
            return (int) (currentScanTime - previousScanTime);
        }
    }


    /**
     * Ten minutes in milliseconds: 60 * 1000 * 10 = 600000.
     */
    protected static final int TIME_BEFORE_HEADCOUNT_NOTIFICATION = 60 * 1000 * 10;

    protected void processBeacons(List<DDBeacon> screenBeaconList) {
        mCurrentScanTime = System.currentTimeMillis();

        // Built fresh each scan, so messages not seen this scan drop out of the countdown and
        // restart from full if seen again.
        Map<String, BeaconMessage> curBeaconHashmap = new HashMap<>();

        // //////////////////////////////////////////////////////////
        // Loop through all onscreen beacons
        // //////////////////////////////////////////////////////////
        for (DDBeacon beacon : screenBeaconList){

            List<BeaconMessage> beaconMessages = beacon.getBeaconMessagesFromBeacon(mContext);
            // //////////////////////////////////////////////////////////
            // For every beacon on screen process every beacon message
            // //////////////////////////////////////////////////////////
            int scanInteval = calcScanInterval(mPreviousScanTime, mCurrentScanTime);
            for (BeaconMessage beaconMessage : beaconMessages){
                if (beaconMessage.shouldProcessBeaconMessage(mCurrentScanTime)) {
                    Pair<String, BeaconMessage> entry = processBeaconMessage(beaconMessage, scanInteval);
                    curBeaconHashmap.put(entry.first, entry.second);
                    // //////////////////////////////////////////////////////////
                    // Check if new processed beaconMessage should trigger a
                    // iBeacon notification
                    // //////////////////////////////////////////////////////////
                    curBeaconHashmap = checkForNotificationsToShow(curBeaconHashmap, beaconMessage, beacon);
                }
            }
        }
            // Replaces the old map after the loop so processBeaconMessage keeps reading last
            // scan's countdowns throughout.
            mBeaconCountdownHashmap = curBeaconHashmap;
            updateHasSeenBeacon();
            // Set last so the next scan's interval measures from this scan's start.
            mPreviousScanTime = mCurrentScanTime;
    }




    /**
     * Marks the beacon messages the user has already been notified of as seen
     * in the beacon_messages table
     */
    private void updateHasSeenBeacon() {
        // Null or empty list means no database work.
        if (mBeaconMessagesToIgnore == null || mBeaconMessagesToIgnore.size() <= 0) {
            return; //Bail right out of this, we have nothing to do
        }

        ContentResolver mContentResolver = WelreTorApplication.getInstance().getContentResolver();

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        for(BeaconMessage beaconMessage : mBeaconMessagesToIgnore) {
            String uuid =  beaconMessage.getBeaconId();
            String majorId = beaconMessage.getMajorId() + "";
            String minorId = beaconMessage.getMinorId() + "";

            //Match all records for this beacon message by beacon id, major id and minor id
            StringBuilder selection = new StringBuilder("beacon_messages.beacon_id = ? AND beacon_messages.major_id = ? AND beacon_messages.minor_id = ? ");

            String[] selectionArgs = new String[]{ uuid, majorId, minorId};
            //if start time and end time are not null add them to the selection
            if (beaconMessage.getStartTime() != null && beaconMessage.getEndTime() != null) {
                long startTime = beaconMessage.getStartTime().getTime();
                long endTime = beaconMessage.getEndTime().getTime();
                selection.append(" AND beacon_messages.start_time = ? AND beacon_messages.end_time = ? ");

                selectionArgs = new String[]{ uuid, majorId, minorId, Long.toString(startTime), Long.toString(endTime)};
            }

            String selectionString = selection.toString();

            batch.add(ContentProviderOperation.newUpdate(BeaconMessagesTable.buildUpdateBeaconUri())
                    .withSelection(selectionString, selectionArgs)
                    .withValue("has_seen", 1).build());
        }

        try {
            mContentResolver.applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), batch);
            // Cleared only on success, so a failed batch is retried on the next scan.
            mBeaconMessagesToIgnore.clear();
        } catch (RemoteException | OperationApplicationException e) {
            DDLog.e("SeenBeaconManager", "Problems updating beacon messages" , e);
        }
    }


    /**
     * Change the milliseconds of the beaconMessage
     * @return the message id paired with the message holding its remaining milliseconds to trigger
     */
    protected Pair<String, BeaconMessage> processBeaconMessage(BeaconMessage beaconMessage, int scanInterval) {
        String id = beaconMessage.getId();
        BeaconMessage processedBeaconMsg;
        processedBeaconMsg = beaconMessage;
        // Resets the countdown to the full duration; e.g. 30 seconds gives 30000 ms. Only a
        // message already tracked keeps its running countdown below.
        processedBeaconMsg.setMillisecondsToTrigger(beaconMessage.getSecondsToTrigger() * 1000);

        if (mBeaconCountdownHashmap.containsKey(id)) {
            // //////////////////////////////////////////////////////////
            // check if on-screen beacon contains current beaconMessage,
            // then update the beacon's milliseconds to trigger and pass this
            // new BeaconMessage object into the updated Hashmap
            // //////////////////////////////////////////////////////////
            processedBeaconMsg = mBeaconCountdownHashmap.get(id);
            // The stored object is reused and decremented; e.g. 30000 minus a 10000 ms interval
            // leaves 20000.
            int millisecondsRemaining = processedBeaconMsg.getMillisecondsToTrigger() - scanInterval;
            processedBeaconMsg.setMillisecondsToTrigger(millisecondsRemaining);
        }
        return new Pair<>(id, processedBeaconMsg);
    }


    /**
     * Checks to see if the current iBeacon should trigger a notification
     * @return the updated beacon hashmap
     */
    protected Map<String, BeaconMessage> checkForNotificationsToShow(Map<String, BeaconMessage> beaconHashmap, BeaconMessage beaconMessage, DDBeacon beacon ) {
        // Assumes the message was put in the map by the caller beforehand; otherwise this is null.
        BeaconMessage processedBeaconMessage = beaconHashmap.get(beaconMessage.getId());

        // Zero or below fires the notification, then removal means the next scan restarts its
        // countdown unless the message is filtered out.
        if (processedBeaconMessage.getMillisecondsToTrigger() <= 0) {
            mBeaconNotificationManager.handleBeaconNotification(beacon, processedBeaconMessage);
            // //////////////////////////////////////////////////////////
            // Ignore new notifications from same message; the next
            // updateHasSeenBeacon() call marks it as seen in the db
            // //////////////////////////////////////////////////////////
            markIgnoreBeacon(processedBeaconMessage);

            // //////////////////////////////////////////////////////////
            // Finally remove this beacon from the list of beacons
            // to be tracked because we have already notified
            // //////////////////////////////////////////////////////////
            beaconHashmap.remove(processedBeaconMessage.getId());
        }


        return beaconHashmap;
    }


    private void markIgnoreBeacon(BeaconMessage processedBeaconMessage) {
        mBeaconMessagesToIgnore.add(processedBeaconMessage);
    }


    private void postSoftShowup(String itemId){
        ServerApi.createSoftShowup(itemId);

    }





}
