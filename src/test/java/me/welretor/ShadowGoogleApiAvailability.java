package me.welretor;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device side of Google Play services, which no served package provides: the
 * services count as installed, so the app goes on to the push registration, which the GCM
 * stand-in (stubs/) fails as without the service. Registered for every test in
 * robolectric.properties.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    /**
     * Success is reported without any check, so the app always takes the path for installed
     * services.
     */
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * This overload also answers success, so the minimum version asked never matters.
     */
    @Implementation
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
