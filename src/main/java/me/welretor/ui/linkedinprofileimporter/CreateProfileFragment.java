/*
 * Collects and saves the signed-in user's profile (first name, last name, title, company, photo)
 * and can import it from LinkedIn. onCreate loads the stored user, logs out when it is missing,
 * and builds a ProfileDetailsUtils helper; onCreateView hands it the bound views, reads cloud
 * config to decide whether LinkedIn is offered, and attaches the toggle listeners. Connecting
 * LinkedIn asks for storage permissions, then starts WebOAuthActivity, whose returned user
 * replaces mUser, and synchronizeUI redraws the switch and button from that user's LinkedIn id.
 * Done builds a fresh User from the text fields and sends it with ServerApi.updateUser; on success
 * the app copy and content provider are updated and the activity finishes with RESULT_OK.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.UserUpdateContentProviderTask;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * PermissionsManager calls back through PermissionGrantedCallback: takeAction on grant,
 * takeCancelAction on refusal, each with the request code passed to askMultiplePermissions.
 */
public class CreateProfileFragment extends BaseFragment implements PermissionsManager.PermissionGrantedCallback {



    /**
     * Request code for the storage permissions asked before LinkedIn OAuth; both takeAction and
     * onRequestPermissionsResult respond to it by calling startLinkedIn.
     */
    public static final int REQUEST_CODE_ASK_PHOTO_PERMISSIONS = 223;
    /**
     * Request code for WebOAuthActivity, matched in onActivityResult to read the returned user.
     */
    private static final int LINKED_IN_AUTHORIZATION = 1;



    @BindView(R.id.linkedin_button)
    Button mImportLinkedinButton;
    @BindView(R.id.connected_to_linkedin_view)
    TextView connectedToLinkedInview;
    @BindView(R.id.first_name_editText)
    TextView mFirstName;
    @BindView(R.id.last_name_editText)
    TextView mLastName;
    @BindView(R.id.title_editText)
    TextView mTitle;
    @BindView(R.id.company_editText)
    TextView mCompany;
    @BindView(R.id.linkedin_switch)
    Switch mLinkedin;
    @BindView(R.id.profile_pic_view)
    CircularPersonView mProfilePhotoImageView;
    @BindView(R.id.social_layout)
    RelativeLayout socialLayout;


    /**
     * Read from the "fromLogin" argument; when true, addInitialLoginMetric adds InitialLogin
     * metadata to the metrics built here.
     */
    private boolean mFromLogin = false;
    /**
     * Stays false unless the app is bundled and cloud config lists the LinkedIn plugin; false
     * hides the switch, the social layout and the import button.
     */
    private boolean mLinkedInEnabled;
    /**
     * Set once launch provisioning completes in synchronizeUI and cleared on disconnect; a
     * successful save persists true to StateManager only while this is set.
     */
    private boolean mHasImportFromLinkedInCurrentContext;
    private User mUser;
    private Context mContext;
    /**
     * Kept in a field so synchronizeUI can detach it while setting the switch in code and reattach
     * it afterwards, and so onViewCreated can invoke it directly.
     */
    private CompoundButton.OnCheckedChangeListener mLinkedInkListener;
    /**
     * Cancelling the disconnect dialog resyncs the UI, which turns the switch back on when mUser
     * still has a LinkedIn id.
     */
    private DialogInterface.OnClickListener mNegativeButtonListener;
    /**
     * From the "ProvisionLinkedIn" argument; true makes onViewCreated act as if the switch were
     * turned on, and it is cleared after one sync or on a non-OK OAuth result.
     */
    private boolean mProvisionLinkedInOnLaunch;
    /**
     * Stays null when onCreate logs out, which is why the lifecycle methods check it.
     */
    private ProfileDetailsUtils mProfileDetailsUtils;


    public static CreateProfileFragment createInstance() {

        return new CreateProfileFragment();
    }

    @OnClick(R.id.linkedin_button)
    public void linkedinButtonOnClick() {
        sendActionMetrics("linkedIn");
        // Launching goes through the permission request, so the OAuth screen only opens after
        // permissions are granted.
        launchOAuthLinkedIn();

    }

    @SuppressLint("InlinedApi")
    public void askMemoryCardPermission() {
        HashMap<String, String> permissionMessageMap = new HashMap<String, String>();
        // Read and write permissions share the same explanatory string.
        permissionMessageMap.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                getResources().getString(R.string.memory_card));
        permissionMessageMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getResources().getString(R.string.memory_card));
        // The request code passed here is what takeAction and onRequestPermissionsResult later
        // switch on.
        PermissionsManager.askMultiplePermissions(permissionMessageMap, this, CreateProfileFragment.REQUEST_CODE_ASK_PHOTO_PERMISSIONS,this, getActivity(), getString(R.string.request_select_picture_permission));

    }
    @Override
    public void takeAction(int code) {
        // Only the photo-permission code starts LinkedIn; any other code is ignored.
        switch (code) {
            case CreateProfileFragment.REQUEST_CODE_ASK_PHOTO_PERMISSIONS:
                startLinkedIn();
                break;
        }
    }

    @Override
    public void takeCancelAction(int code) {

    }
    @Override
    public void onResume() {
        super.onResume();
        if (mProfileDetailsUtils == null) {
            return;
        }
        // The photo receiver is registered only while resumed; onPause unregisters it.
        mProfileDetailsUtils.registerPhotoReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProfileDetailsUtils == null) {
            return;
        }
        mProfileDetailsUtils.unRegisterPhotoReceiver();
    }

    @Override
    protected void trackFragmentView() {
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("profileFiller");
        // InitialLogin metadata is added only when the screen was opened from login.
        addInitialLoginMetric(metricBuilder);
        metricBuilder.track();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result is handed to the helper first, whatever its request code; the LinkedIn
            // case is handled below.
            mProfileDetailsUtils.handleOnActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with LINKED_IN_AUTHORIZATION and non-null data replaces mUser with the
        // "USER" extra; the profile picture is refreshed only when that user has a non-empty image
        // URL.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case LINKED_IN_AUTHORIZATION:
                    /* We have given linkedin permission to send profile data. */
                    if (data != null) {
                        mUser = (User) data.getSerializableExtra("USER");
                        mProfileDetailsUtils.setUser(mUser);
                        if (!StringUtils.isEmpty(mUser.getImageUrl())){
                            mProfileDetailsUtils.updateProfilePic();
                        }

                    }
            }
        } else {
            // Any non-OK result clears launch provisioning, so synchronizeUI will not mark the
            // profile as imported.
            DDLog.w("OAuth", "Unknown result");
            mProvisionLinkedInOnLaunch = false;
        }

        // Runs for every result, so the switch and button reflect whichever user mUser now holds.
        synchronizeUI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // request codes used by the photo picker
            case 123:
            case 124:
                mProfileDetailsUtils.getPhotoPicker().onRequestPermissionsResult(
                        requestCode, permissions, grantResults);
                break;
            case REQUEST_CODE_ASK_PHOTO_PERMISSIONS:
                // This code is the one askMemoryCardPermission passes.
                startLinkedIn();
                break;
            default:
                // Codes not used by this fragment go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for StateManager reads, the metrics tracker and the network callback's progress
        // dialog.
        mContext = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUser = StateManager.getUser(getActivity());
        // With no stored user or a blank id, the session is ended and setup stops early.
        // mProfileDetailsUtils then stays null, and the later lifecycle calls that use it skip
        // it.
        if (mUser == null || StringUtils.isBlank(mUser.getUserId())) {
            Utils.logout(getActivity());
            return;
        }

        Bundle extras = getArguments();
        // Without arguments both flags keep their false defaults.
        if (extras != null) {
            mFromLogin = extras.getBoolean("fromLogin");
            mProvisionLinkedInOnLaunch = extras.getBoolean(
                    "ProvisionLinkedIn");
        }
        // Built after the flags are read because it takes mFromLogin.
        mProfileDetailsUtils =new ProfileDetailsUtils(mUser, getActivity(), this, mFromLogin);

        mProfileDetailsUtils.initializeForFragment();
        // Enables onCreateOptionsMenu, which supplies the Done item.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // No view is created when onCreate logged the user out.
        if (mProfileDetailsUtils == null) {
            return null;
        }
        View root;
        root = inflater.inflate(R.layout.create_profile, container, false);
        ButterKnife.bind(this, root);
        // The views must reach the helper before updateProfileDetails fills them from mUser.
        mProfileDetailsUtils.setFirstName(mFirstName);
        mProfileDetailsUtils.setLastName(mLastName);
        mProfileDetailsUtils.setTitle(mTitle);
        mProfileDetailsUtils.setCompany(mCompany);
        mProfileDetailsUtils.setProfilePhotoImageView(mProfilePhotoImageView);
        mProfileDetailsUtils.setUser(mUser);
        mProfileDetailsUtils.updateProfileDetails();
        // readConfig must run before initUI, whose enableLinkedInButton reads mLinkedInEnabled;
        // listeners are attached last, so initUI's setChecked(true) does not start OAuth.
        readConfig();
        initUI();
        setToggleListeners();

        return root;

    }
    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {

        if (mProvisionLinkedInOnLaunch) {
            // A synthetic "on" toggle with a null button: it records a toggle metric and calls
            // launchOAuthLinkedIn, which in provisioning mode proceeds only if no import is stored
            // yet.
            mLinkedInkListener.onCheckedChanged(null, true);
        } else {
            synchronizeUI();
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An already set-up profile gets the "edit" title; a null user or a new one gets "create".
        if(mUser != null && mUser.isProfileSetup()){
            setActionBarTitle(R.string.edit_profile);
        }else{
            setActionBarTitle(R.string.create_profile);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's menu items.
        menu.clear();
        inflater.inflate(R.menu.menu_create_profile,menu);
        mProfileDetailsUtils.setMenu(menu);
        mProfileDetailsUtils.setupUI();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes with RESULT_CANCELED and saves nothing.
                getActivity().setResult(android.app.Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case R.id.action_done:
                // The metric is sent before the update request starts.
                trackDoneAction();
                updateProfile();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void trackDoneAction() {
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("submitProfileButton")
                .addMetadata("View", "profileFiller");
        addInitialLoginMetric(metricBuilder);
        metricBuilder.track();

        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(getActivity());
        // The profile-filler metrics are sent once per login flow: the progress flag is then
        // cleared and saved, so later Done taps skip them.
        if(loginFlowMetricsTracker.getLoginFlowProgess()){
            trackProfileFillerMetric();
            loginFlowMetricsTracker.setLoginFlowProgress(false);
            LoginFlowMetricsTracker.saveLoginFlowMetricsTracker(getActivity(), loginFlowMetricsTracker);
        }
    }


    private void readConfig() {
        // For non-bundled apps mLinkedInEnabled keeps its false default.
        if (isBundledApp()) {
            String enabledSocialNetworks = CloudConfigFileManager
                    .getSetting(getActivity(), CloudConfigSetting.SOCIAL_NETWORKS);
            // Case-insensitive substring test: for example, a setting "Twitter,LinkedInPlugin"
            // becomes "twitter,linkedinplugin", which contains "linkedinplugin", so LinkedIn is
            // enabled.
            mLinkedInEnabled = enabledSocialNetworks.toLowerCase(Locale.US)
                    .contains("linkedinplugin");
        }
    }
    private void initUI() {

        // Sets the focus order between the text fields.
        mLastName.setNextFocusDownId(R.id.profile_title_editText);
        mCompany.setNextFocusDownId(R.id.profile_company_editText);
        // Company gets the Done IME action, so the keyboard's Done can submit from there.
        setDoneAction(mCompany);
        String titleHint = getString(R.string.title);
        // A field that is not required gets its hint plus a space and the optional suffix, e.g.
        // "Title" followed by the _optional_ string.
        if(!mProfileDetailsUtils.isTitleFieldRequired()){
            titleHint = titleHint + " " + getString(R.string._optional_);
        }
        mTitle.setHint(titleHint);

        String companyHint = getString(R.string.company);
        if(!mProfileDetailsUtils.isCompanyFieldRequired()){
            companyHint = companyHint + " " + getString(R.string._optional_);
        }
        mCompany.setHint(companyHint);
        enableLinkedInButton();
            /*
            Linkedin is not supported unless setup in cloud config
             */
        if (!StringUtils.isEmpty(mUser.getLinkedInId())){
            // Runs before setToggleListeners, so this check does not start OAuth.
            mLinkedin.setChecked(true);
        }
        mProfilePhotoImageView.setUserData(mUser, 1, getViewTrackerConstant());

    }

    private boolean isBundledApp() {
        return StateManager.isBundledApp(getActivity());
    }

    private void synchronizeUI() {


        // The listener is removed while the switch is set from mUser's LinkedIn id, so a change
        // made in code neither starts OAuth nor opens the disconnect dialog.
        if (mLinkedInEnabled) {
            mLinkedin.setOnCheckedChangeListener(null);
            mLinkedin.setChecked(!StringUtils.isEmpty(mUser.getLinkedInId()));
            mLinkedin.setOnCheckedChangeListener(mLinkedInkListener);
        }else{
            mLinkedin.setVisibility(View.GONE);
        }
        if(!mLinkedInEnabled){
            // With LinkedIn disabled, the whole social layout is hidden as well as the switch.
            socialLayout.setVisibility(View.GONE);
        }
        if (mProvisionLinkedInOnLaunch) {
            // Provisioning marks this session as imported, reloads the fields from mUser (the
            // OAuth user if one came back), and clears the flag so it happens once.
            mHasImportFromLinkedInCurrentContext = true;
            mProfileDetailsUtils.setUser(mUser);
            mProfileDetailsUtils.updateProfileDetails();
            mProvisionLinkedInOnLaunch = false;
        }

        // Run last, after mUser may have changed, so the button matches the current LinkedIn id.
        enableLinkedInButton();
    }

    private void enableLinkedInButton() {
        if (!mLinkedInEnabled) {
            connectedToLinkedInview.setVisibility(View.INVISIBLE);
            mImportLinkedinButton.setVisibility(View.INVISIBLE);
        } else {
            // Both views are made visible first, then one is hidden again below depending on the
            // id.
            connectedToLinkedInview.setVisibility(View.VISIBLE);
            mImportLinkedinButton.setVisibility(View.VISIBLE);
            // A non-empty LinkedIn id shows the "connected" label and hides the import button; an
            // empty id shows the import button with its label and hides the "connected" label.
            boolean showConnectedToLinkedin = StringUtils.isNotEmpty(mUser.getLinkedInId());
            if (showConnectedToLinkedin) {
                if (mImportLinkedinButton != null){ mImportLinkedinButton.setVisibility(View.INVISIBLE);}
                if (connectedToLinkedInview != null) {
                    connectedToLinkedInview.setVisibility(View.VISIBLE);
                }
            } else {
                if (mImportLinkedinButton != null) {
                    mImportLinkedinButton.setText(R.string.import_linkedin_profile);
                }
                if (connectedToLinkedInview != null) {
                    connectedToLinkedInview.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void setToggleListeners() {
        mLinkedInkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // A metric is recorded for each toggle, including the synthetic one from
                // onViewCreated.
                trackSocialNetworkToggleAction("linkedIn", isChecked);
                if (isChecked) {
                    launchOAuthLinkedIn();
                } else {
                    // Switching off only opens a confirmation dialog; the switch is set again by
                    // synchronizeUI after the token is deleted or the dialog is cancelled.
                    disconnectLinkedIn();
                }
            }
        };
        mLinkedin.setOnCheckedChangeListener(mLinkedInkListener);

        mNegativeButtonListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                synchronizeUI();
            }
        };
    }

    protected void launchOAuthLinkedIn() {
        boolean proceed;
        // In provisioning mode the stored import flag decides; otherwise OAuth runs only when
        // mUser has no LinkedIn id, so a user whose id is already set gets nothing here.
        if (mProvisionLinkedInOnLaunch) {
            proceed = !StateManager.isImportFromLinkedin(getActivity());
        } else {
            proceed = StringUtils.isEmpty(mUser.getLinkedInId());
        }

        if (proceed) {
            askMemoryCardPermission();
        }
    }
    private void startLinkedIn(){
        // The result returns to onActivityResult under LINKED_IN_AUTHORIZATION.
        Intent oauthIntent = new Intent(getActivity(),
                WebOAuthActivity.class);
        oauthIntent
                .putExtra("MODE",
                        2);
        // This flag extra is read by WebOAuthActivity, and the returned user arrives in the "USER"
        // extra.
        oauthIntent.putExtra("LINKEDIN_SAVE_USER", true);
        startActivityForResult(oauthIntent, LINKED_IN_AUTHORIZATION);

    }

    private void disconnectLinkedIn() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_linkedin)
                .setMessage(
                        R.string.settings_logout_confirm_message)
                .setPositiveButton(R.string.settings_logout_confirm_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // After the token is deleted, the callback takes the returned
                                // user, clears both import flags and resyncs the switch and button
                                // from that user.
                                BaseSocialProvider.deleteToken(getActivity(), OAuthPartner.LINKEDIN,
                                        new UpdateUserCallback() {
                                            @Override
                                            public void userUpdated(User user) {
                                                mUser = user;
                                                mHasImportFromLinkedInCurrentContext = false;
                                                StateManager.setImportFromLinkedin(
                                                        getActivity(), false);

                                                synchronizeUI();
                                            }
                                        });
                            }

                        })
                .setNegativeButton(R.string.settings_logout_confirm_no,
                        mNegativeButtonListener).show();
    }

    private void setDoneAction(final TextView textView) {
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Submits only when the helper reports the required fields as filled and the
                // action is Done; returning false lets the keyboard's default handling run too.
                if (mProfileDetailsUtils.areRequiredFieldsFilled() && actionId == EditorInfo.IME_ACTION_DONE) {
                    updateProfile();
                }
                return false;
            }
        });
    }
    private void updateProfile() {

        // Id and username come from StateManager, not from mUser.
        String userId = StateManager.getUserId(mContext);
        String userName = StateManager.getUsername(mContext);

        // Each field is trimmed, so a field with only spaces is sent as empty.
        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String title = mTitle.getText().toString().trim();
        String company = mCompany.getText().toString().trim();

        // A fresh User is sent; only the image URL and LinkedIn id are copied from mUser, and
        // messaging is always set to false.
        User user = new User();
        user.setId(userId);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setUserName(userName);
        user.setTitle(title);
        user.setCompany(company);
        user.setImageUrl(mUser.getImageUrl());
        user.setAllowMessaging(false);
        user.setLinkedInId(mUser.getLinkedInId());

        // The callback shows a progress dialog with the "profile updating" text while the request
        // runs.
        ServerApi.updateUser(user, new NetworkRequestProgressDialogCallback<User>(mContext, R.string.profile_updating) {
            @Override
            public void onResult(ApiResponse<User> result) {
                User user = result.getValue();
                // A response without a user leaves the screen open with nothing saved locally.
                if(user != null) {
                    if (mHasImportFromLinkedInCurrentContext) {
                        // Only true is ever written here; a disconnect has already stored false.
                        StateManager.setImportFromLinkedin(getActivity(), mHasImportFromLinkedInCurrentContext);
                    }
                    ((WelreTorApplication)getActivity().getApplication()).updateUser(user);
                    new UserUpdateContentProviderTask(getActivity().getApplicationContext()).execute(user);
                    getActivity().setResult(android.app.Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void onError(ResponseException e) {
                // 316: the user name or e-mail address is already taken
                if(e.getErrorCode() == 316){
                    // Other error codes show no message from this fragment.
                    Toast.makeText(getActivity(), getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String getErrorMessage() {
        // A resource boolean picks whether the conflict message names the username or the e-mail
        // address.
        return isUsingUserName()? getString(R.string.this_username_is_registered_to_another_account) : getString(R.string.this_email_address_is_registered_to_another_account);
    }

    private boolean isUsingUserName() {
        return getResources().getBoolean(R.bool.use_username);
    }

    private void sendActionMetrics(String type){
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("createProfileButton")
                .addMetadata("Type", type)
                .addMetadata("View", "profileFiller");
        addInitialLoginMetric(metricBuilder);
        metricBuilder.track();
    }

    private void trackSocialNetworkToggleAction(String type, boolean toggleValue) {
        // The toggle state is recorded as "on" or "off".
        String toggleToValue = toggleValue ? "on" : "off";
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("addSocialNetworkToProfileButton")
                .addMetadata("ToggledTo", toggleToValue)
                .addMetadata("Type", type)
                .addMetadata("View", "profileFiller");
        addInitialLoginMetric(metricBuilder);
        metricBuilder.track();
    }

    private void trackProfileFillerMetric(){
        // Unlike the other metrics, these skip addInitialLoginMetric; the checkpoint always
        // carries InitialLogin, whatever mFromLogin is.
        boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mContext).getInitialLogin();
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("profileFiller")
                .track();
        MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("profileFillerLoginSuccess")
                .addMetadata("InitialLogin", isInitialLogin)
                .track();
    }

    private void addInitialLoginMetric(MetricBuilder metricBuilder){
        // Without the login flag, no InitialLogin metadata is added.
        if (mFromLogin){
            metricBuilder.addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mContext).getInitialLogin());
        }
    }

}
