package me.welretor.ui.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseLiteActivity;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.ColoredButton;

/**
 * This class is used to show download offline files permission screen
 */
public class OfflineFileDownloadPermissionActivity extends BaseLiteActivity {

    /**
     * Bound by the generated view binding, which also wires its click to cancelFileDownload.
     */
    @BindView(R.id.offline_file_download_cancel)
    Button mDownloadCancelButton;
    @BindView(R.id.offline_file_download_enable)
    ColoredButton mDownloadEnableButton;

    protected MetricSessionHandler mMetricSessionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMetricSessionHandler = MetricSessionHandler.getInstance(this);
        setContentView(R.layout.offline_file_download_permission);
        ButterKnife.bind(this);
        // The enable button's click is set here through setData instead of an @OnClick binding.
        mDownloadEnableButton.setTypeFace(Typeface.create(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL));
        mDownloadEnableButton.setData(getString(R.string.offline_files_download_now), UIUtils.getPrimaryColor(this), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableOfflineFileDownloads();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // checks whether app goes to background or not
        if (Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }


    /**
     * Back counts as declining: the screen is marked seen with downloads not allowed.
     */
    @Override
    public void onBackPressed() {
        cancelFileDownload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMetricSessionHandler.onAppReturnedToForeground();
    }

    /**
     * This method is called when enable offline file download is clicked.
     */
    private void enableOfflineFileDownloads() {

        // disabling the enable and cancel buttons
        mDownloadCancelButton.setEnabled(false);
        // Both buttons are disabled first so a second tap cannot record a choice twice before
        // finish.
        mDownloadEnableButton.setEnabled(false);
        StateManager.setOfflineFilesDownloadPermissionScreenSeen(this, true);
        StateManager.setOfflineFilesDownloadAllowedByUser(this, true);

        // start the download of files if the feature is enabled in cloud config.
        if (CloudConfigFileManager.isSettingEnabled(this, CloudConfigSetting.ENABLE_OFFLINE_FILES_DOWNLOAD, false)) {
            DownloadFileService.startFileDownloadService(this);
        }

        // RESULT_OK is returned for both accept and decline; callers read the choice from
        // StateManager.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * This method is called when cancel offline download file is clicked.
     */
    @OnClick(R.id.offline_file_download_cancel)
    void cancelFileDownload() {
        // disabling the enable and cancel buttons
        mDownloadCancelButton.setEnabled(false);
        mDownloadEnableButton.setEnabled(false);
        StateManager.setOfflineFilesDownloadPermissionScreenSeen(this, true);
        StateManager.setOfflineFilesDownloadAllowedByUser(this, false);
        // Same result code as accepting, so the caller cannot tell the choices apart from the
        // result.
        setResult(RESULT_OK);
        finish();
    }
}
