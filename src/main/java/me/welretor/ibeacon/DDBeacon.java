/*
 * Wraps a scanned AltBeacon Beacon and derives an item id, an analytics tracking object and
 * content provider lookups from its three identifiers. The first identifier is treated as the
 * UUID, the second as the major and the third as the minor. getBeaconMessagesFromBeacon reads
 * every stored message for the UUID/major/minor triple. isHeadcountBeacon checks whether an item
 * row exists under the derived item id. Both take a Context only for its ContentResolver, and both
 * close their cursors before returning.
 */
package me.welretor.ibeacon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.TrackerHelper;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.BeaconMessage;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;

public class DDBeacon {

    private Beacon beacon;

    DDBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public String getBeaconItemId(){
        // Appends the decimal value of (major << 16) | minor to the UUID string with no separator,
        // since the shift binds tighter than OR. For example, major 1 and minor 2 give 65536 | 2 =
        // 65538, which is appended as "65538".
        return beacon.getId1().toString() + (beacon.getId2().toInt() << 16 | beacon.getId3().toInt());
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public TrackerHelper.TrackedBeacon getBeaconTrackingObject(){
        TrackerHelper.TrackedBeacon trackedBeacon = null;
        try {
            // Any exception while reading the identifiers is logged and the method returns null,
            // so callers must handle a null result.
            trackedBeacon = new TrackerHelper.TrackedBeacon(beacon.getId1().toString(), beacon.getId2().toInt(), beacon.getId3().toInt());
        } catch (Exception e) {
            DDLog.e(e.getMessage());
        }
        return trackedBeacon;

    }

    @Override
    public String toString() {
        return "DDBeacon{" +
                "UUID=" + beacon.getId1() +
                ", Major=" + beacon.getId2() +
                ", Minor=" + beacon.getId3() +
                ", rssi=" + beacon.getRssi() +
                ", distance=" + beacon.getDistance() +
                '}';
    }

    /**
     * Returns a List of Beacon Messages stored for this beacon
     * @return A List of Beacon Messages
     */
     protected List<BeaconMessage> getBeaconMessagesFromBeacon(Context context) {
        // Get Beacon messages that match beacon
        Uri searchForBeaconMessageUri = BeaconMessagesTable.buildMesssageForMajorAndMinorIdsUri(
                beacon.getId2().toInt(), beacon.getId3().toInt(), beacon.getId1().toUuid().toString());

        // The query may return null; both the loop guard and the finally block check for that.
        Cursor cursor = context.getContentResolver().query(
                searchForBeaconMessageUri, UtilCursor.IBeaconMessagesQuery.PROJECTION, null, null, null);

        List<BeaconMessage> beaconMessages = new ArrayList<>();
        try {
            // moveToFirst is false on an empty result, so the list stays empty rather than null; a
            // null cursor gives the same outcome.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each row becomes one BeaconMessage through its cursor constructor, so the
                    // list keeps the provider's row order.
                    beaconMessages.add(new BeaconMessage(cursor));
                } while (cursor.moveToNext());
            }
        } catch(Exception e) {
            // An exception during iteration is logged, and the messages read before it are still
            // returned.
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            // Closing the cursor in finally releases it on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return beaconMessages;
    }

     protected boolean isHeadcountBeacon(Context context) {
        // A beacon is a headcount beacon when an item with its item id exists
        Uri searchForItemUri = ItemTable.buildItemUri(getBeaconItemId());

        boolean isHeadcountBeacon = false;
        Cursor cursor = context.getContentResolver().query(
                searchForItemUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the presence of at least one row matters; no column is read. A null cursor
                // or a query exception leaves the result false.
                isHeadcountBeacon = true;
            }
        } catch(Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isHeadcountBeacon;
    }


}
