/*
 * Base activity that enforces session timeout and performs logout. Each instance picks a timeout
 * watcher in onCreate from the StateManager flag, starts it in onResume and forwards every user
 * interaction to it. A timeout or a PurgeAllDataEvent leads to onSessionTimeout, which calls
 * callLogoutApi; that chooses the identity-service or the older logout request from a boolean
 * resource. Either request, on success or failure, ends in finishActivity, which finishes the
 * activity, sends the suicide broadcast and opens the onboarding flow.
 */
package me.welretor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;

import me.welretor.ActivityLifeCycleHandler;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.events.PurgeAllDataEvent;
import me.welretor.image.Utils;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.sessiontimeout_watcher.ActivitySessionTimeoutWatcher;
import me.welretor.util.sessiontimeout_watcher.BaseLiteActivitySessionTimeoutWatcher;
import me.welretor.util.sessiontimeout_watcher.DoNothingActivitySessionTimeoutWatcher;

public abstract class BaseLiteActivity extends AppCompatActivity {

  private ActivitySessionTimeoutWatcher mSessionTimeoutWatcher;

  @MainThread
  public void onEventMainThread(PurgeAllDataEvent purgeAllDataEvent) {
    onSessionTimeout();
  }

  /**
   * mSessionTimeoutWatcher is only assigned in onCreate, so calling this or
   * startSessionTimeoutWatcher earlier throws NullPointerException.
   */
  public void stopSessionTimeoutWatcher() {
    mSessionTimeoutWatcher.stop();
  }

  public void startSessionTimeoutWatcher() {
    mSessionTimeoutWatcher.start();
  }

  /**
   * True only when state is being restored, no activity has been created yet in this process, and
   * a watcher built fresh here (not the field) asks for logout after a process restart.
   */
  public boolean abandonOnCreateDueToSessionTimeout(Bundle savedInstanceState) {
    return savedInstanceState != null && ActivityLifeCycleHandler.noActivitiesCreated()
        && getSessionTimeoutWatcher().logoutOnProcessRestart();
  }

  public void onSessionTimeout() {
    callLogoutApi(this);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    mSessionTimeoutWatcher = getSessionTimeoutWatcher();

    if (abandonOnCreateDueToSessionTimeout(savedInstanceState)) {
      callLogoutApi(this);
      // Dropping the saved state keeps super.onCreate from restoring fragments for a session that
      // is being logged out.
      savedInstanceState = null;
    }

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    startSessionTimeoutWatcher();
  }

  @Override
  public void onUserInteraction() {
    mSessionTimeoutWatcher.onUserInteraction();
  }

  /**
   * The choice is made once per activity instance; a later change to the stored flag has no effect
   * until the activity is created again.
   */
  private ActivitySessionTimeoutWatcher getSessionTimeoutWatcher() {
    return StateManager.getHasSessionTimeout(this)
        ? new BaseLiteActivitySessionTimeoutWatcher(this)
        : new DoNothingActivitySessionTimeoutWatcher();
  }

  protected final void logoutIS(final Activity activity) {

    // Stored identity credentials are deleted only when the request succeeds; on error the
    // activity is still finished but the credentials stay in place.
    ServerApi.logoutIS(new IdentityRequestProgressDialogCallback<String>(this, R.string.logging_out) {

      @Override
      public void handleResult(String response) {
        IdentityCredentialStore credentialStore = new SharedPrefIdentityCrendentialStore(activity);
        credentialStore.delete();
        finishActivity(activity);
      }

      @Override
      public void handleError(VolleyError error) {
        finishActivity(activity);
      }
    });
  }

  protected final void finishActivity(Activity activity) {
    // Read before finish() so the foreground state reflects the moment logout completed; it
    // decides whether the onboarding flow starts from the splash screen.
    boolean startSplashActivity = !ActivityLifeCycleHandler.isAppInForeground();
    activity.setResult(RESULT_OK);
    activity.finish();

    Utils.sendSuicideBroadcast(this);

    Intent intent = OnboardingFlowActivity.createIntent(this, startSplashActivity);
    activity.startActivity(intent);
  }

  /**
   * Both the result and the error path finish the activity, so logout proceeds on the device
   * whatever the server answers.
   */
  protected final void logoutV2(final Activity activity, String pushReigstrationId) {

    ServerApi.logout(pushReigstrationId, new NetworkRequestProgressDialogCallback<Boolean>(this, R.string.logging_out) {

      @Override
      public void onResult(ApiResponse<Boolean> response) {
        finishActivity(activity);
      }

      @Override
      public void onError(ResponseException exception) {
        finishActivity(activity);
      }
    });

  }

  protected final void callLogoutApi(final Activity activity) {
    // The push registration id is read even though only the non-identity path sends it.
    String pushReigstrationId = StateManager.getPushRegistrationId(activity);
    WelreTorApplication.getInstance().setLoggedOut(false);
    final boolean isIdentity = getResources().getBoolean(R.bool.identity_service_authentication);

    if (isIdentity) {
      logoutIS(activity);
    } else {
      logoutV2(activity, pushReigstrationId);
    }
  }
}
