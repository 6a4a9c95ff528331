/*
 * Drives the onboarding download for a chosen event as one Tasker chain of steps. A step may pause
 * the chain until an asynchronous callback resumes it. Cleanup, network, config and dump callbacks
 * report progress to the ProgressListener. On failure they set stepFailed before resuming, and the
 * next step reads that flag and ends the chain. When the same event's config and assets are
 * already stored, the event-switch steps are skipped and only the support helper, config, data
 * dump and bundle steps run. Config results arrive through the downloader listener methods, and
 * bundle results through onReceiveResult.
 */
package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mastertechsoftware.tasker.DefaultTask;
import com.mastertechsoftware.tasker.Tasker;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.model.v2.services.ExhibitorDataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.api.model.v2.services.UsersInAppFetcher;
import me.welretor.api.network.NetworkRequestFabIndicatorCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.gcm.GcmUtils;
import me.welretor.ibeacon.BeaconService;
import me.welretor.model.Admin;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.User;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ConfigAndAssetsDownloader;
import me.welretor.util.DDLog;
import me.welretor.util.OldEventPlumber;
import me.welretor.util.SupportAppHelper;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Acts as both the config downloader's listener and the bundle data receiver, so both callback
 * paths land in this class and resume the chain through downloadTask.
 */
public class DataManager implements  ConfigAndAssetsDownloader.ConfigAndAssetsDownloadListener, CResultReceiver.Receiver {



  protected Activity activity;
  /**
   * May be null; every call on it in this class is guarded by a null check.
   */
  protected ProgressListener progressListener;
  private MetricSessionHandler mMetricSessionHandler;
  /**
   * Set to true only by the error callbacks of linkUser, getUserSettings and the two dump fetches.
   * Each following step checks it first and calls setShouldContinue(false) to end the chain.
   */
  private boolean stepFailed = false;
  /**
   * Event passed to startDownload; linkUser reads its id and stores it as the current event after
   * linking.
   */
  private Admin currentEvent;
  /**
   * Created just before the bundle request and set to null when a result with code 2 or 3 arrives.
   */
  private CResultReceiver mBundleDataResultReceiver;
  /**
   * The config step's task, kept so the downloader callbacks and onReceiveResult, which get no
   * task argument, can resume it.
   */
  private DefaultTask downloadTask;

  /**
   * Progress is reported either as a raw float or as a named ProgressStep; onError receives null
   * when a dump fetch fails.
   */
  public interface ProgressListener {
    void setProgress(float progress);
    void setProgress(ProgressStep step);
    void onError(Exception e);
  }

  public DataManager(Activity activity, ProgressListener progressListener) {
    this.activity = activity;
    this.progressListener = progressListener;
    mMetricSessionHandler = MetricSessionHandler.getInstance(activity);
  }




  /**
   * Returns as soon as the chain starts; completion or failure is reported only through
   * progressListener and the task callbacks.
   */
  public void startDownload(final Admin event) {
      DDLog.d("startDownload");
      currentEvent = event;
      // True only when config and assets are both marked downloaded and the event id matches the
      // stored config's id ignoring case, so "ABC" matches "abc". In that case the cleanup,
      // linking, push, init, settings and lead sync work is skipped.
      final boolean updateMode = StateManager.isConfigDownloaded(activity) && StateManager.isAssetsDownloaded(activity) && event.getId().equalsIgnoreCase(EventConfigManager.getInstance(activity).getEventConfig().getId());
      Tasker.create().addUITask(new DefaultTask() {
        @Override
        public Object run() {
          if (!updateMode) {
            DDLog.d("cleanData");
            // Pausing keeps the chain from moving to the next task until cleanData's completion
            // callback calls setPaused(false).
            setPaused(true);
            cleanData(this);
          }
          return null;
        }
      }).addUITask(new DefaultTask() {
        @Override
        public Object run() {
          // Each step's first check refers to the step before it, so a failure stops the chain
          // before any further work begins.
          if (stepFailed) {
            DDLog.e("Step Failed for CleanData");
            setShouldContinue(false);
          } else if (!updateMode){
            setPaused(true);
            linkUser(this);
          }
          return null;
        }
      }).addUITask(new DefaultTask() {
        @Override
        public Object run() {
          if (stepFailed) {
            DDLog.e("Step Failed for linkUser");
            setShouldContinue(false);
          } else if (!updateMode){
            // The chain does not pause here, so it goes on without waiting for a push registration
            // id.
            registerForPushNotification();
          }
          return null;
        }
      }).addUITask(new DefaultTask() {
        @Override
        public Object run() {
          if (stepFailed) {
            DDLog.e("Step Failed for registerForPushNotification");
            setShouldContinue(false);
          } else {
            DDLog.d("initApp");
            if (!updateMode){
              initApp();
            }
          }
          return null;
        }
      }).addUITask(new DefaultTask() {
        @Override
        public Object run() {
          if (stepFailed) {
            DDLog.e("Step Failed for initApp");
            setShouldContinue(false);
          } else if (!updateMode){
            setPaused(true);
            getUserSettings(this);
          }
          return null;
        }
      }).addUITask(new DefaultTask() {
        @Override
        public Object run() {
          if (stepFailed) {
            DDLog.e("Step Failed for getUserSettings");
            setShouldContinue(false);
          } else  {
            DDLog.d("syncLeads");
            if (!updateMode){
              // syncLeads runs only outside update mode and is not waited for; nothing in this
              // step sets stepFailed.
              WelreTorApplication.getInstance().syncLeads();
            }
          }
          return null;
        }
      }).addTask(new DefaultTask() {
        // Added with addTask rather than addUITask, unlike the other steps. It builds the support
        // helper and starts a new metric session.
        @Override
        public Object run() {
          if (stepFailed){
              DDLog.d("Step Failed for syncLeads");
              setShouldContinue(false);
          } else {
              DDLog.d("SupportAppHelper");
              new SupportAppHelper(activity.getApplicationContext());
              mMetricSessionHandler.startSession();
          }
          return null;
        }
      }).addUITask(new DefaultTask() {
        @Override
        public Object run() {
          if (stepFailed){
              DDLog.d("Step Failed for SupportAppHelper");
              setShouldContinue(false);
          } else  {
            // Stored before pausing because downloadConfig can call onConfigDownloadSuccess at
            // once, which resumes this same task through downloadTask.
            downloadTask = this;
            setPaused(true);
            downloadConfig();
          }
          return null;
        }
      }).addUITask(new DefaultTask() {
        @Override
        public Object run() {
          if (stepFailed) {
            DDLog.d("Step Failed for downloadConfig");
            setShouldContinue(false);
          } else  {
            // fetchDataDump resumes this task itself, whether the fetch succeeds, fails or the
            // activity is finishing.
            setPaused(true);
            fetchDataDump(this);
          }
          return null;
        }
      }).addUITask(new DefaultTask() {
        @Override
        public Object run() {
          if (stepFailed) {
            DDLog.d("Step Failed for fetchDataDump");
            setShouldContinue(false);
          } else  {
            // The receiver must exist before fetchBundleData, which hands it to the request so the
            // outcome reaches onReceiveResult.
            mBundleDataResultReceiver = new CResultReceiver(new Handler());
            mBundleDataResultReceiver.setReceiver(DataManager.this);
            setPaused(true);
            fetchBundleData(this);
          }

          return null;
        }
      }).run();

    }

    /**
     * Clears the stored event data, reopens the onboarding flow and finishes this activity;
     * linkUser calls it when there is no event id.
     */
    public void onError() {
    WelreTorApplication.getInstance().clearEventData(true);
    Intent intent = OnboardingFlowActivity.createIntent(activity);
    activity.startActivity(intent);
    activity.finish();
  }


  @Override
  public void onReceiveResult(int resultCode, Bundle resultData) {
    // Only result codes 2 and 3 resume the chain; any other code is ignored and nothing is
    // resumed.
    switch (resultCode) {
      case 2:
      case 3:
        mBundleDataResultReceiver = null;
        downloadTask.setPaused(false);

        break;
    }
  }


  /**
   * Runs after a real download, or directly from downloadConfig when none is needed. It creates or
   * cancels the agenda alarms according to the session notification setting, then resumes the
   * config task.
   */
  @Override
  public void onConfigDownloadSuccess() {
    DDLog.d("onConfigDownloadSuccess");
    Context context = activity.getApplicationContext();
    Intent agendaAlarmService;
    if(CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.SESSION_NOTIFICATIONS_ENABLED)) {
      agendaAlarmService = AgendaAlarmService.createIntent(context, "CREATE");
    }else{
      agendaAlarmService = AgendaAlarmService.createIntent(context, "CANCEL");
    }
    AgendaAlarmService.enqueueWork(activity, agendaAlarmService);
    if (progressListener != null) {
      progressListener.setProgress(ProgressStep.ASSET_DOWNLOAD_COMPLETE);
    }
    downloadTask.setPaused(false);
  }

  @Override
  public void onConfigDownloadProgress(int progress) {
    if (progressListener != null) {
      // Maps download progress onto the span after the link-user step, adding half of it with
      // integer division: a progress of 51 adds 25 to LINK_USER_COMPLETE's value.
      progressListener.setProgress(ProgressStep.LINK_USER_COMPLETE.getProgress() + (progress / 2));

    }
  }

  /**
   * Reports the same step as success and resumes without setting stepFailed, so the chain still
   * goes on to the data dump; no alarm work is enqueued here.
   */
  @Override
  public void onConfigDownloadError() {
    DDLog.d("onConfigDownloadError");
    if (progressListener != null) {
      progressListener.setProgress(ProgressStep.ASSET_DOWNLOAD_COMPLETE);
    }
    downloadTask.setPaused(false);
  }

  /**
   * Removes the previous event's data through OldEventPlumber. The completion callback moves to
   * the UI thread to report progress and resume the task.
   */
  protected void cleanData(final DefaultTask task) {
    OldEventPlumber cleaner = new OldEventPlumber(activity, new OldEventPlumber.EventCleanerListener() {
      @Override
      public void onCleaningComplete() {
        // If the activity is finishing, the task is not resumed and the chain stays paused.
        if (!activity.isFinishing()) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (progressListener != null) {
                progressListener.setProgress(ProgressStep.OLD_CLEANUP_COMPLETE);
              }
              task.setPaused(false);
            }
          });
        }
      }
    });
    cleaner.clean();
  }

  private void linkUser(final DefaultTask task) {
    DDLog.d("linkUser");
    // With no event or an empty id, the onboarding flow restarts and the task is left paused, so
    // no later step runs.
    if (currentEvent==null || StringUtils.isEmpty(currentEvent.getId())) {
      onError();
      return;
    }
    ServerApi.linkUser(currentEvent.getId(), new NetworkRequestFabIndicatorCallback<List<User>>((AppCompatActivity) activity) {
      @Override
      public void onResult(ApiResponse<List<User>> result) {
        mMetricSessionHandler.endSession(false);
        // Takes the first user of the response; an empty list would throw here.
        User user = result.getValue().get(0);
        String token = user.getPasswordToken();
        // Shared preferences are cleared before the new event, token and profile flag are written.
        // Clearing afterwards would erase those values.
        StateManager.clearSharedPref(activity, true);
        StateManager.setCurrentEvent(activity, currentEvent);
        StateManager.keepPasswordToken(activity, token);
        WelreTorApplication.getInstance().setLoggedIn(user, user.getPasswordToken());
        StateManager.setUserProfileSetup(activity, user.isProfileSetup());
        task.setPaused(false);
      }

      @Override
      public void onError(ResponseException exception) {
        DDLog.e("Problems linking user", exception);
        stepFailed = true;
        if (progressListener != null) {
          progressListener.onError(exception);
        }
        // Resuming after setting stepFailed lets the next step see the flag and end the chain.
        task.setPaused(false);
        task.setError(exception);
      }
    });
  }

  protected void initApp() {
    WelreTorApplication application = (WelreTorApplication)activity.getApplication();
    // The event-changed flag is raised only for the duration of initialize.
    application.setEventChanged(true);
    application.initialize();
    application.setEventChanged(false);
  }

  /**
   * On success, saves the current user's settings and reports LINK_USER_COMPLETE. On failure, sets
   * stepFailed and resumes so that the chain ends.
   */
  private void getUserSettings(final DefaultTask task) {
    DDLog.d("getUserSettings");
    ServerApi.getCurrentUserSettings(new NetworkRequestFabIndicatorCallback<CurrentUserSettings>((AppCompatActivity)activity) {
      @Override
      public void onResult(ApiResponse<CurrentUserSettings> result) {
        StateManager.keepUserSettings(activity, result.getValue());
        if (progressListener != null) {
          progressListener.setProgress(ProgressStep.LINK_USER_COMPLETE);
        }
        task.setPaused(false);
      }

      @Override
      public void onError(ResponseException exception) {
        DDLog.e("Problems with getUserSettings", exception);
        stepFailed = true;
        if (progressListener != null) {
          progressListener.onError(exception);
        }
        task.setError(exception);
        task.setPaused(false);
      }
    });
  }

  private void downloadConfig() {
    DDLog.d("downloadConfig");
    // Existing alarms are cancelled when a download starts; onConfigDownloadSuccess later creates
    // or cancels them again according to the setting.
    if (ConfigAndAssetsDownloader.shouldDownloadConfig(activity)) {
      ConfigAndAssetsDownloader.downloadConfig((AppCompatActivity)activity, this);
      Intent agendaAlarmService = AgendaAlarmService.createIntent(activity, "CANCEL");//cancel existing alarms
      AgendaAlarmService.enqueueWork(activity, agendaAlarmService);
    } else {
      // No download is needed, so the success path runs synchronously and resumes downloadTask
      // before this method returns.
      onConfigDownloadSuccess();
    }
  }

  private void fetchDataDump(final DefaultTask task) {
    DDLog.d("fetchDataDump");
    // A finishing activity skips the fetch and resumes the task without setting stepFailed.
    if (activity.isFinishing()) {
      task.setPaused(false);
      return;
    }
    DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
      @Override
      public void onSuccess(Bundle resultData) {
        DDLog.d("onSuccess:fetchDataDump");
        // The user dump is requested only after the main data dump succeeds, and both must succeed
        // before COMPLETE is reported.
        UserDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
          @Override
          public void onRunning() {
          }

          @Override
          public void onSuccess(Bundle resultData) {
            DDLog.d("onSuccess:fetchDump");
            // track the metric for a successful event selection
            trackEventSelectionMetric();
            BeaconService.start(activity.getApplicationContext());
            // These two fetches start without callbacks, and the task resumes without waiting for
            // them.
            UsersInAppFetcher.fetchDump();
            ExhibitorDataDumpFetcher.fetchDump();
            Intent agendaAlarmService = AgendaAlarmService.createIntent(activity.getApplicationContext(), "CREATE");
            AgendaAlarmService.enqueueWork(activity, agendaAlarmService);
            if (progressListener != null) {
              progressListener.setProgress(ProgressStep.COMPLETE);
            }
            task.setPaused(false);
          }

          @Override
          public void onError(Bundle resultData) {
            DDLog.d("onError");
            // Errors here pass null to the listener, and the task error carries only a generic
            // message.
            stepFailed = true;
            if (progressListener != null) {
              progressListener.onError(null);
            }
            task.setError(new Exception("fetchDump error"));
            task.setPaused(false);
            Toast.makeText(activity, R.string.error_downloading_user_data, Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onRunning() {
      }

      // A failure of the first dump stops before the user dump is requested, and its toast uses a
      // different message from the user dump failure.
      @Override
      public void onError(Bundle resultData) {
        task.setError(new Exception("fetchDump error"));
        task.setPaused(false);
        stepFailed = true;
        if (progressListener != null) {
          progressListener.onError(null);
        }
        Toast.makeText(activity, R.string.error_downloading_data, Toast.LENGTH_SHORT).show();
      }
    });
  }


    /**
     * Sends the request for the stored bundle id; the result goes to mBundleDataResultReceiver and
     * so to onReceiveResult. Only a finishing activity resumes the task here.
     */
    private void fetchBundleData(DefaultTask task) {
        DDLog.d("fetchBundleData");
        if (activity.isFinishing()) {
            task.setPaused(false);
            return;
        }
        ServerApi.getAppInfoV2(StateManager.getBundleId(activity), mBundleDataResultReceiver);
    }

  private void registerForPushNotification() {
    DDLog.d("registerForPushNotification");
    if (GcmUtils.checkPlayServices(activity)) {
      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
      String regid = StateManager.getPushRegistrationId(activity.getApplicationContext());
      // Registers only when Play Services are available and no registration id is stored yet.
      if (StringUtils.isEmpty(regid)) {
        GcmUtils.registerInBackground(gcm);
      }
    }
  }

   /**
     * Creating a track metric when user logged into the event successfully.
     * So track checkpoint, metric identifier whether initial login or not.
     */

    private void trackEventSelectionMetric() {
        boolean isInitialLogIn = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(activity.getApplicationContext()).getInitialLogin();
        MetricBuilder.create().setMetricType("checkpoint").setIdentifier("eventPickerLoginSuccess").addMetadata("InitialLogin", isInitialLogIn).track();
    }


}
