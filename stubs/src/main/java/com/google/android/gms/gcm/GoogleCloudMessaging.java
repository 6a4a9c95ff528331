// Stand-in for Google Cloud Messaging, a push service that cannot be had here: registration
// hands out a registration id for the sender, as the service does on a device that has it. A
// pushed message reaches the app as the service delivers it: a broadcast of RECEIVE_ACTION with
// the message's data as extras, to the app's receiver that listens for it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Unlike GCM, whose register asks Google's servers, blocks and can throw IOException, this
     * stub ignores the sender ids and answers at once.
     */
    public String register(String... senderIds) throws IOException {
        return mContext.getPackageName() + ":" + UUID.randomUUID();
    }
}
