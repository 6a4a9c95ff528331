/*
 * Shows a signed-in user a choice between importing a profile from LinkedIn and creating one by
 * hand, and passes the outcome back to whoever started this screen. onCreate loads the stored user
 * and logs out if the user is missing or has a blank id. Otherwise it builds a
 * ProfileDetailsUtils, binds the views, hands them to that helper and calls setupUI. Both buttons
 * start CreateProfileActivity for a result and record an action metric. Any result that comes back
 * becomes this activity's result, and the activity then finishes. onResume and onPause register
 * and unregister the helper's photo-upload receiver, and onStop reports when the app goes to the
 * background.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

public class LinkedInProfileActivity extends Activity {

    @BindView(R.id.hero_shot_first_name)
    TextView mFirstName;
    @BindView(R.id.hero_shot_last_name)
    TextView mLastName;
    @BindView(R.id.hero_shot_title)
    TextView mTitle;
    @BindView(R.id.hero_shot_company)
    TextView mCompany;

    @BindView(R.id.profile_pic_view)
    CircularPersonView mProfilePhotoImageView;

    @BindView(R.id.linkedin_button)
    Button linkedInbutton;

    @BindView(R.id.manual_create_textview)
    TextView manualCreate;
    private ProfileDetailsUtils mProfileDetailsUtils;
    private User mUser;
    private Context mContext;
    private MetricSessionHandler mMetricSessionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMetricSessionHandler = MetricSessionHandler.getInstance(this);
        setContentView(R.layout.linkedin_layout);
        mUser = StateManager.getUser(this);


        //If there is no user or the user has no id, log out.
        if (mUser == null || StringUtils.isBlank(mUser.getUserId())) {
            Utils.logout(this);
        } else {
            mContext = this;
            // Passing a null fragment and fromLogin true means only the activity-based initialize
            // is usable. It also means photo-tap metrics from the helper carry InitialLogin
            // metadata.
            mProfileDetailsUtils = new ProfileDetailsUtils(mUser, this, null, true);
            // This must run before setupUI's photo click listener can fire, because that listener
            // calls the PhotoPicker created here.
            mProfileDetailsUtils.initialize();
            // The @BindView fields stay null until this call, so the listeners and setters below
            // must come after it. setContentView has already run, so the decor view contains them.
            ButterKnife.bind(this);

            linkedInbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CreateProfileActivity.createProfileActivityLinkedInIntent(mContext, true);
                    // Request code 4 is not checked on return; onActivityResult forwards whatever
                    // result arrives.
                    startActivityForResult(intent, 4);
                    trackImportAction("linkedIn");

                }
            });

            manualCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CreateProfileActivity.createProfileActivityIntent(mContext, true);
                    startActivityForResult(intent, 4);
                    trackImportAction("manual");
                }
            });

            // The views must be handed over before setupUI, which reads their text and uses the
            // photo view without null checks. No menu is set here, so setupUI adds no text
            // watchers and the done item logic does nothing.
            mProfileDetailsUtils.setFirstName(mFirstName);
            mProfileDetailsUtils.setLastName(mLastName);
            mProfileDetailsUtils.setTitle(mTitle);
            mProfileDetailsUtils.setCompany(mCompany);
            mProfileDetailsUtils.setProfilePhotoImageView(mProfilePhotoImageView);
            mProfileDetailsUtils.setupUI();
            trackView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pairs with unregistering in onPause, so upload broadcasts refresh the photo only
        // while this screen is in the foreground.
        mProfileDetailsUtils.registerPhotoReceiver();
        mMetricSessionHandler.onAppReturnedToForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        mProfileDetailsUtils.unRegisterPhotoReceiver();
    }

    /**
     * Call metric methods based on if the app was brought to background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when this activity launches CreateProfileActivity. The check limits the
        // background metric to the case where the whole app has left the foreground.
        if (Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press reports RESULT_CANCELED to the caller instead of any result from the create
        // screen.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * @param requestCode  The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 123 and 124 go to the helper's photo picker; every other code gets the framework's
        // default handling.
        switch (requestCode) {
            case 123:
            case 124:
                mProfileDetailsUtils.getPhotoPicker().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Whatever the request code, only the result code is forwarded, without the data Intent,
        // and this screen closes.
        setResult(resultCode);
        finish();
    }

    private void trackView() {
        MetricBuilder.create()
                     .setIdentifier("eventProfileChoice")
                     .setMetricType("view")
                     .track();
    }


    /**
     * s is "linkedIn" or "manual" and is sent as Type metadata. Its View value matches the
     * identifier recorded by trackView, so the two events can be joined.
     */
    private void trackImportAction(String s) {
        MetricBuilder.create()
                     .setMetricType("action")
                     .setIdentifier("createProfileButton")
                     .addMetadata("Type", s)
                     .addMetadata("View", "eventProfileChoice")
                     .track();
    }

}
