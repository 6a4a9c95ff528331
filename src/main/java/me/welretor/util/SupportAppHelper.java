package me.welretor.util;

import android.content.Context;
import android.os.Build;

import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.image.Utils;

/**
 * Made when the user has joined an event: writes one line to the device log naming the app
 * version, the event, the user and the device, which is what support asks for first when a user
 * reports a problem.
 */
public class SupportAppHelper {

    private static final String TAG = LogUtils.getTag(SupportAppHelper.class);

    public SupportAppHelper(Context context) {
        // The event config must already be stored here, since its id is read with no null check.
        DDLog.i(TAG, "App " + Utils.getAppVersion(context)
                + ", event " + EventConfigManager.getInstance(context).getEventConfig().getId()
                + ", user " + StateManager.getUserId(context)
                + ", Android " + Build.VERSION.RELEASE + " on " + Build.MANUFACTURER + " " + Build.MODEL);
    }
}
