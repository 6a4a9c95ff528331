/*
 * Shows a progress dialog while an event's configuration downloads, then closes with RESULT_OK
 * once the dialog's completion animation ends. The event arrives as a serialized Admin extra. The
 * download starts only after the dialog reports that it is visible, and DataManager's progress
 * callbacks are forwarded to that same dialog. Any error wipes event data and restarts onboarding.
 */
package me.welretor.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import me.welretor.WelreTorApplication;
import me.welretor.activity.BaseLiteActivity;
import me.welretor.gcm.GcmUtils;
import me.welretor.model.Admin;
import me.welretor.progressindicatorfab.FabProgressIndicatorView;
import me.welretor.ui.dialog.EventPickerDialogFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class ConfigDownloadActivity extends BaseLiteActivity implements DataManager.ProgressListener {

    public static final String EVENT_PICKER_DIALOG_TAG = "event_picker";
    private Admin mCurrentlySelectedEvent;
    private EventPickerDialogFragment mEventPickerDialogFragment;
    private DataManager dataManager;

    public static final String EVENT = "event";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new DataManager(this, this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Holds the event for the download that starts in onPostCreate.
            mCurrentlySelectedEvent = (Admin) extras.getSerializable(EVENT);
        } else {
            DDLog.e("No event sent");
            // Without extras there is no event to fetch, so the error path is taken at once.
            onError(null);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The download is tied to the dialog's visibility callback, and the START step is shown
        // just before it begins.
        ensureFragment(new EventPickerDialogFragment.EventPickerDialogVisibilityListener() {
            @Override
            public void onEventPickerDialogVisible() {
                setProgress(ProgressStep.START);
                dataManager.startDownload(mCurrentlySelectedEvent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        GcmUtils.closeDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled
    }

    @Override
    public void setProgress(ProgressStep step) {
        // Recreates the dialog if it was never added or has been removed, passing no visibility
        // listener so a re-shown dialog does not start a second download.
        ensureFragment(null);
        mEventPickerDialogFragment.setProgress(step.getProgress(), step.getProgressIcon());
        // The brand colour is applied only at the asset-download-complete step.
        if (ProgressStep.ASSET_DOWNLOAD_COMPLETE.equals(step)) {
            mEventPickerDialogFragment.setBrandColor(UIUtils.getPrimaryColor(this));
        }
    }

    @Override
    public void setProgress(float percent) {
        ensureFragment(null);
        mEventPickerDialogFragment.setProgress(percent);
    }

    @Override
    public void onError(Exception e) {
        // Clears the event data and returns to the start of onboarding, finishing this screen
        // without setting a result.
        WelreTorApplication.getInstance().clearEventData(true);
        Intent intent = OnboardingFlowActivity.createIntent(this);
        startActivity(intent);
        finish();
    }


    private void dismissProgressIndicatorFragment() {
        if (mEventPickerDialogFragment != null && mEventPickerDialogFragment.isAdded()) {
            // dismissAllowingStateLoss lets this run even after the activity's state has been
            // saved.
            mEventPickerDialogFragment.dismissAllowingStateLoss();
        }
    }

    private void ensureFragment(EventPickerDialogFragment.EventPickerDialogVisibilityListener listener) {
        if (mEventPickerDialogFragment == null || !mEventPickerDialogFragment.isAdded()) {
            mEventPickerDialogFragment = new EventPickerDialogFragment();
            mEventPickerDialogFragment.setEventPickerDialogVisibilityListener(listener);
            mEventPickerDialogFragment.show(getSupportFragmentManager(), EVENT_PICKER_DIALOG_TAG);

            // Completion dismisses the dialog and finishes with RESULT_OK, the only place this
            // screen sets a success result.
            mEventPickerDialogFragment.setAnimationCompletedListener(new FabProgressIndicatorView.AnimationCompleteListener() {
                @Override
                public void onAnimationCompleted() {
                    dismissProgressIndicatorFragment();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
