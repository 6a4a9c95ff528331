/*
 * Sets up Google Cloud Messaging: it checks that Google Play Services is usable, shows and later
 * dismisses its resolution dialog, reads the app version code and registers the device.
 * Registration calls gcm.register on an AsyncTask background thread, then on the main thread sends
 * the resulting id to the server and persists it through StateManager. The error dialog is kept in
 * a static field, so closeDialog can reach only the one shown most recently.
 */
package me.welretor.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class GcmUtils {

	public static final String EXTRA_MESSAGE = "message";
	public static final String TAG = LogUtils.getTag(GcmUtils.class);
	/**
   * GCM sender ID (the project number from the API Console).
   */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code passed to the Play Services error dialog, which returns it with the resolution
	 * result to the activity.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static Dialog gcmErrorDialog;

	/**
   * @return Application's version code from the @code PackageManager.
   */
	public static int getAppVersion(Context context) {
		// getPackageInfo for the app's own package name is expected to succeed; if it throws, the
		// checked exception is rethrown unchecked with its cause kept.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e, e);
		}
	}

  /**
   * Check the device to make sure it has the Google Play Services APK. If
   * it doesn't, display a dialog that allows users to download the APK from
   * the Google Play Store or enable it in the device's system settings.
   */
	public static boolean checkPlayServices(Activity context) {
		boolean retValue = false;
		int resultCode = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(context);
		// True is returned only for SUCCESS; every other code returns false, whether or not a
		// dialog or toast was shown.
		if (resultCode != ConnectionResult.SUCCESS) {
			// The dialog is offered only when Play Services calls the error user-resolvable and
			// the activity can still show windows; otherwise a toast is shown through the
			// application context.
			if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode) && UIUtils.isActivityInValidState(context)) {
				try {
                    gcmErrorDialog = GoogleApiAvailability.getInstance().getErrorDialog(
                            context, resultCode,
                            PLAY_SERVICES_RESOLUTION_REQUEST
                    );
                    gcmErrorDialog.show();
				} catch (Exception e) {
					// A failure while creating or showing the dialog is only logged, and the
					// method still returns false.
					DDLog.e("Problems showing Play Services dialog");
				}
			} else {
				DDLog.i(TAG, "This device is not supported.");
				Toast.makeText(WelreTorApplication.getInstance(), "Failed to find Google Play Services", Toast.LENGTH_SHORT).show();
			}
		} else {
			retValue = true;
		}

		return retValue;
	}

	public static void closeDialog() {
		// Dismisses and clears the stored dialog; repeat calls do nothing once the field is null.
		if (gcmErrorDialog != null) {
			gcmErrorDialog.dismiss();
			gcmErrorDialog = null;
		}
	}

	public static void registerInBackground(final GoogleCloudMessaging gcm) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				String regid = "";
				try {
					
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

				} catch (IOException ex) {
					// Registration failures are only logged; regid keeps its initial value, which
					// is still returned to onPostExecute.
					msg = "Error :" + ex.getMessage();
				}
				DDLog.i(TAG, msg);
				return regid;

			}

			@Override
			protected void onPostExecute(String regid) {
				// onPostExecute runs on the main thread, where the id is sent to the server and
				// then stored regardless of how the server call turns out.
				sendRegistrationIdToServer(regid);

				// Persist the regID - no need to register again.
				StateManager.storePushRegistrationId(WelreTorApplication.getInstance(), regid);
			}
		}.execute(null, null, null);
	}

	private static void sendRegistrationIdToServer(String regid) {
		// The server response is only logged; nothing retries or clears the stored id when the
		// call fails.
		ServerApi.pushRegistration(regid, new NetworkRequestCallBack<Boolean>() {

			@Override
			protected void handleResponse(final ApiResponse<Boolean> value) {

				DDLog.i(TAG, "Registration is " + value.getValue());
			}
		});

	}
}
