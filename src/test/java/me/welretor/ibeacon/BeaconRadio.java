package me.welretor.ibeacon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;

import java.lang.reflect.Constructor;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's Bluetooth LE radio and the beacon library's scanning service, which
 * do not exist on the JVM: switchOn() gives the device Bluetooth LE, turns the adapter on (with
 * the system's state broadcast) and answers the library's binding to its scanning service with a
 * service that takes its requests; runBeaconJob() runs the app's pending beacon job as the job
 * scheduler would; nearBeacon() reports what a scan finds, as the scanning service does: the
 * beacon's region entered, then the beacon ranged, to the notifiers the app gave the library.
 */
public class BeaconRadio {

    public static void switchOn() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Messenger scanningService = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The requests (start ranging, monitoring, scan periods) need no answer.
            }
        });
        ComponentName service = new ComponentName(application, org.altbeacon.beacon.service.BeaconService.class);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(application, org.altbeacon.beacon.service.BeaconService.class), service, scanningService.getBinder());
        Intent stateChanged = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateChanged.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        application.sendBroadcast(stateChanged);
    }

    /** The pending beacon job, or null. */
    public static JobInfo pendingJob() {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.getPendingJob(me.welretor.R.id.job_id_beacon_service);
    }

    /** Runs the pending beacon job in a new BeaconService; answers whether it keeps running. */
    public static boolean runBeaconJob() {
        JobInfo job = pendingJob();
        BeaconService service = Robolectric.setupService(BeaconService.class);
        return service.onStartJob(parameters(job.getId(), job.getExtras()));
    }

    /** A scan finds the beacon: its region entered, then the beacon in range. */
    public static void nearBeacon(String uuid, int major, int minor) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        Region region = new Region("found", Identifier.parse(uuid), null, null);
        for (MonitorNotifier notifier : manager.getMonitoringNotifiers()) {
            notifier.didEnterRegion(region);
        }
        Beacon beacon = new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setRssi(-60).setTxPower(-59).build();
        for (RangeNotifier notifier : manager.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
        }
    }

    private static JobParameters parameters(int jobId, PersistableBundle extras) {
        try {
            Constructor<?> constructor = JobParameters.class.getConstructors()[0];
            Class<?>[] types = constructor.getParameterTypes();
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == PersistableBundle.class) {
                    arguments[i] = extras;
                } else if (types[i] == int.class) {
                    arguments[i] = i == 2 ? jobId : 0;
                } else if (types[i] == boolean.class) {
                    arguments[i] = false;
                }
            }
            JobParameters parameters = (JobParameters) constructor.newInstance(arguments);
            // Set again, as Robolectric's instrumented constructor may leave its fields unset.
            ReflectionHelpers.setField(parameters, "extras", extras);
            return parameters;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
