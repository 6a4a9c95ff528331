/*
 * Runs a camera badge scanner for one session and queues each accepted scan for upload. onCreate
 * reads the session id and title from the intent, binds the views, injects the job manager and
 * asks the server for the session's attendance. onResume sets up the toolbar, reloads the scan
 * count and asks for camera permission; the camera starts only once permission is granted, through
 * takeAction. Each decoded result is turned into an identifier and queued as an AttendeeScanJob,
 * then the screen flashes, the device vibrates and scanning resumes after a delay. The loader's
 * count drives the footer label and whether the view-all menu item is shown, and onPause cancels
 * pending resumes and stops the camera.
 */
package me.welretor.ui.agenda.attendeescan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.job.ApiJobManager;
import me.welretor.job.AttendeeScanJob;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.RandomStringUtils;
import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Activity to allow the user to scan the badge
 */

public class AttendeeScanActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler, LoaderManager.LoaderCallbacks<List<AttendeeScanViewModel>>, PermissionsManager.PermissionGrantedCallback {

    /**
     * Passed to restartLoader in onResume; onCreateLoader ignores both the id and the args.
     */
    private static final int ATTENDEE_SCAN_COUNT_LOADER_ID = 1;
    /**
     * Filled by the inject call at the end of initSetup, so it is null until initSetup has run.
     */
    @Inject ApiJobManager mApiJobManager;
    @BindView(R.id.scan_user_view) ZBarScannerView mScannerView;
    @BindView(R.id.footer_scan_user) LinearLayout mScannedAttendeeFooter;
    @BindView(R.id.scanned_user_count)
    TextView mScannedUsers;
    @BindView(R.id.scanner_overlay_view) View mScannerOverlayView;
    private Context mContext;
    private String mSessionId;
    private String mSessionName;
    private String mEventId;
    /**
     * Changed only when the loader returns a non-empty list; the menu, the view-all intent and the
     * pause metric all read it.
     */
    private int mScanCount;
    /**
     * Created in onCreate; it holds the delayed preview-resume runnables that handleResult posts.
     */
    private Handler mScanDelayHandler;

    /**
     * Handed to PermissionsManager and matched again in onRequestPermissionsResult and takeAction.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    public Loader<List<AttendeeScanViewModel>> onCreateLoader(int id, Bundle args) {
        // The loader's list has one view model per recorded scan for this session, so its size
        // becomes the scan count.
        return new AttendeeScanLoader(mContext, mSessionId);
    }

    @Override
    public void onLoadFinished(Loader<List<AttendeeScanViewModel>> loader, List<AttendeeScanViewModel> data) {
        // A null or empty list shows "0" and the scanned string. A list of three items sets
        // mScanCount to 3 and shows "3" and the scanned string.
        if (data != null && data.size() > 0) {
            mScanCount = data.size();
            mScannedUsers.setText(mScanCount + " " + getString(R.string.scanned));
        } else {
            mScannedUsers.setText("0" + " " + getString(R.string.scanned));
        }
        // Rebuilds the menu so onCreateOptionsMenu checks the new mScanCount again.
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<List<AttendeeScanViewModel>> loader) {
        mScannedUsers.setText("");
    }

    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void onPause() {
        super.onPause();
        trackAttendeeScanView(mSessionId, mScanCount);
        // Drops any pending resume, so the preview is not resumed after the camera stops below.
        mScanDelayHandler.removeCallbacksAndMessages(null);
        mScannerView.stopCamera();
    }

    protected void onResume() {
        super.onResume();
        setupCustomToolbar();
        // restartLoader, not initLoader, so the count is queried again each time the activity
        // returns to the front.
        getSupportLoaderManager().restartLoader(ATTENDEE_SCAN_COUNT_LOADER_ID, null, this);
        // The camera starts only from the permission callback, so every resume goes through this
        // request again.
        requestCameraPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result is checked, because only the camera permission is
                // requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeAction(REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    UIUtils.showSnackBar(mContext.getResources().getString(R.string.scan_permission_denied), this);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is locked before super.onCreate runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        mScanDelayHandler = new Handler();
        initSetup();
        // Uses mSessionId, so it must come after initSetup has read the intent.
        triggerDataSync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_view_all_scan, menu);
        // With no recorded scans the view-all item stays hidden; onLoadFinished brings it back
        // through invalidateOptionsMenu.
        if (mScanCount == 0) {
            MenuItem item = menu.findItem(R.id.view_all_scan);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.view_all_scan) {
            trackViewAllMetric();
            // The current count goes into the intent as a string.
            Intent viewAllIntent = ScannedUserListActivity.createIntent(mContext, mSessionId, String.valueOf(mScanCount));
            mContext.startActivity(viewAllIntent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void handleResult(Result result) {
        String scannedData = result.getContents();
        // A blank result is logged and the camera preview is resumed straight away.
        if (StringUtils.isBlank(scannedData)) {
            DDLog.e("Scanned content is either empty or in idle mode scanning random numbers");
            mScannerView.resumeCameraPreview(this);
        } else {

            String identifier;

            if (scannedData.startsWith("dd://")) {
                identifier = StringUtils.substringAfter(scannedData, "dd://");
            } else {
                identifier = parseIdFromScannedData(scannedData);
            }

            // The raw scanned data is logged even if no identifier can be taken from it.
            trackAttendeeScanMetric(mSessionId, scannedData);

            try {
                if (StringUtils.isNotBlank(identifier)) {
                    // Each queued job gets a fresh ten-character alphanumeric sync id and its
                    // creation time in milliseconds.
                    String syncId = RandomStringUtils.randomAlphanumeric(10);
                    long createdAt = System.currentTimeMillis();
                    mApiJobManager.addJobInBackground(new AttendeeScanJob(mSessionId, identifier, scannedData, mEventId, syncId, createdAt));
                    mScannerOverlayView.post(new Runnable() {
                        @Override
                        public void run() {
                            triggerFlashAnimation();
                        }
                    });
                    ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
                    // Resumes scanning one second after a good scan. This delay is the gap
                    // between scans. An invalid scan shows a toast and resumes at once.
                    mScanDelayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the session fields or views are missing when the delay ends,
                            // initSetup runs again to reread the intent and rebind the layout
                            // before scanning resumes.
                            if (StringUtils.isBlank(mSessionId) || StringUtils.isBlank(mSessionName)
                                    || mScannerView == null || mScannerOverlayView == null) {
                                initSetup();
                            }
                            mScannerView.resumeCameraPreview(AttendeeScanActivity.this);
                        }
                    }, 1000);

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.scan_invalid), Toast.LENGTH_SHORT).show();
                    mScannerView.resumeCameraPreview(this);
                }

            } catch (Exception e) {
                // Any exception while queuing or giving feedback ends the activity, after a toast
                // and a log entry.
                Toast.makeText(this, "Scanned Failed! Data not recognized", Toast.LENGTH_SHORT).show();
                DDLog.e("Offline", e.getMessage(), e);
                finish();
            }
        }
    }

    private void triggerDataSync() {
        // Requests the session's attendance from the server by session id.
        ServerApi.getSessionAttendance(mSessionId);
    }

    private void setupCustomToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.scan_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The bar color comes from the stored primary color, with the action_bar_background
        // resource passed along to getCustomColor.
        int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(this), R.color.action_bar_background, this);
        ColorDrawable cd = new ColorDrawable(brandColor);
        getSupportActionBar().setBackgroundDrawable(cd);
        getSupportActionBar().setTitle(mSessionName);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initSetup() {
        mContext = this;
        // Reads the extras "sessionID" and "sessionTitle"; handleResult and the loader both depend
        // on the session id.
        mSessionId = getIntent().getStringExtra("sessionID");
        mSessionName = getIntent().getStringExtra("sessionTitle");
        mEventId = EventConfigManager.getInstance(mContext).getEventConfig().getId();
        // A blank id or title shows a toast and calls finish, but the setup below still runs, so
        // the views are bound either way.
        if (StringUtils.isBlank(mSessionId) || StringUtils.isBlank(mSessionName)) {
            Toast.makeText(this, "Session has invalid identifier", Toast.LENGTH_SHORT).show();
            finish();
        }
        setContentView(R.layout.session_scan_user);
        ButterKnife.bind(this);
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    private void trackAttendeeScanMetric(String itemId, String scannedData) {
        MetricBuilder.create().setMetricType("action").setIdentifier("scanBadge").addMetadata("ItemId", itemId).addMetadata("ScannedData", scannedData).track();
    }

    private void trackAttendeeScanView(String itemId, int itemCount) {
        MetricBuilder.create().setMetricType("view").setIdentifier("scanner").addMetadata("ItemId", itemId).addMetadata("ScanCount", itemCount).track();
    }

    private void trackViewAllMetric() {
        MetricBuilder.create().setMetricType("action").setIdentifier("viewAllScanListButton").addMetadata("ItemId", mSessionId).track();
    }

    private void triggerFlashAnimation() {
        // The overlay is shown and then faded from full to zero opacity over 450 ms. Fill is
        // disabled, so the overlay does not stay faded, and onAnimationEnd hides it and clears the
        // animation before the next scan.
        mScannerOverlayView.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(450);
        animation.setFillAfter(false);
        animation.setFillEnabled(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScannerOverlayView.setVisibility(View.GONE);
                mScannerOverlayView.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mScannerOverlayView.startAnimation(animation);

    }

    /**
     * Returns the raw data when either setting is empty or the expression finds nothing. Example:
     * expression "(\w+)-(\d+)", groups "name,id", data "ann-42". The match has two groups, and
     * index 1 is "id", so group(2) gives "42". If the chosen group did not take part in the match,
     * the result is null, and handleResult treats that as an invalid scan.
     */
    private String parseIdFromScannedData(String scannedData) {
        String tempData = scannedData;
        // Check to see if we have any data parse groups for the ID
        String idExpr = CloudConfigFileManager.getSetting(this, CloudConfigSetting.BADGE_SCAN_PARSE_EXPRESSION);
        // Comma separated names of the expression's groups, in order
        String idGroups = CloudConfigFileManager.getSetting(this, CloudConfigSetting.BADGE_SCAN_PARSE_GROUPS);

        if (StringUtils.isEmpty(idGroups) || StringUtils.isEmpty(idExpr)) {

            return tempData;

        } else {

            // The expression is matched without regard to case, and '.' also matches line breaks.
            // find() takes the first match anywhere in the data.
            Pattern idPat = Pattern.compile(idExpr, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher idMatch = idPat.matcher(tempData);

            if (idMatch.find()) {

                int groupCt = idMatch.groupCount();
                //Split the idGroups string wherever we find a comma
                String[] arrIdGroups = idGroups.split(",");

                for (int i = 0; i < arrIdGroups.length; i++) {
                    // groupCt > i makes sure group(i + 1) exists, so names listed beyond the
                    // expression's groups are skipped. Names are compared ignoring case but are
                    // not trimmed.
                    if (groupCt > i && "id".equalsIgnoreCase(arrIdGroups[i])) {
                        tempData = idMatch.group(i + 1);
                        break;
                    }
                }
            }
        }

        return tempData;
    }

    private void requestCameraPermission() {
        Map<String, String> permissionMessageMap = new HashMap<>();
        // Maps the camera permission to its display label for the permission prompt.
        permissionMessageMap.put(Manifest.permission.CAMERA, mContext.getString(R.string.camera));
        PermissionsManager.askMultiplePermissions(permissionMessageMap, null, REQUEST_CODE_ASK_PERMISSIONS, this, this, mContext.getString(R.string.scan_permission_denied));
    }

    @Override
    public void takeAction(int requestCode) {
        // The result handler is set before the camera starts, so every decode reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void takeCancelAction(int requestCode) {
    }


}
