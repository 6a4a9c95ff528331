package me.welretor.ibeacon;

import android.content.Context;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives each ranging scan: the beacon messages count down through SeenBeaconManager, and a
 * beacon of a session item that stays in range for TIME_BEFORE_HEADCOUNT_NOTIFICATION asks once
 * whether the user is at that session.
 */
public class BeaconRangeNotifier implements RangeNotifier {

    private final Context mContext;
    private final BeaconNotificationManager mBeaconNotificationManager;
    private final SeenBeaconManager mSeenBeaconManager;
    /**
     * When each headcount beacon in range was first seen in an unbroken run of scans, by item id.
     */
    private final Map<String, Long> mHeadcountFirstSeen = new HashMap<>();
    private final Set<String> mHeadcountNotified = new HashSet<>();

    public BeaconRangeNotifier(Context context) {
        mContext = context;
        mBeaconNotificationManager = new BeaconNotificationManager(context);
        mSeenBeaconManager = new SeenBeaconManager(context, mBeaconNotificationManager);
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        List<DDBeacon> screenBeacons = new ArrayList<>();
        for (Beacon beacon : beacons) {
            screenBeacons.add(new DDBeacon(beacon));
        }
        mSeenBeaconManager.processBeacons(screenBeacons);
        checkHeadcountBeacons(screenBeacons);
    }

    private void checkHeadcountBeacons(List<DDBeacon> screenBeacons) {
        long now = System.currentTimeMillis();
        Set<String> itemIdsInRange = new HashSet<>();
        for (DDBeacon beacon : screenBeacons) {
            String itemId = beacon.getBeaconItemId();
            if (mHeadcountNotified.contains(itemId) || !beacon.isHeadcountBeacon(mContext)) {
                continue;
            }
            itemIdsInRange.add(itemId);
            Long firstSeen = mHeadcountFirstSeen.get(itemId);
            if (firstSeen == null) {
                mHeadcountFirstSeen.put(itemId, now);
            } else if (now - firstSeen >= SeenBeaconManager.TIME_BEFORE_HEADCOUNT_NOTIFICATION) {
                mBeaconNotificationManager.handleBeaconNotification(beacon, null);
                mHeadcountNotified.add(itemId);
            }
        }
        // A beacon that drops out of range starts its wait again when it comes back.
        mHeadcountFirstSeen.keySet().retainAll(itemIdsInRange);
    }
}
