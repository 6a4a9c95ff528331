/*
 * Builds the settings screen from a preference XML resource, then binds each preference to stored
 * user state, cloud config flags and server calls. onCreate runs a fixed sequence: inflate the
 * XML, look up every preference by key, let readConfig set the messaging flags, attach handlers in
 * initClickListeners, then let synchronizeUI copy stored values into the checkboxes and remove
 * sections the config turns off. Toggles either save through StateManager and start or stop a
 * service, or send the change through ServerApi and correct the checkbox from the reply. The
 * fragment also listens to the current shared preferences file so the beacon checkbox follows
 * changes made elsewhere, and it reports view, toggle and foreground/background metrics.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.Utils;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.NotificationSettings;
import me.welretor.model.User;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.ui.onboarding.SignInEventPickerActivity;
import me.welretor.ui.phone.ReactPluginFragmentActivity;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

public class DDPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Opened through ReactPluginFragmentActivity by the diagnostics preference's click listener.
	 */
	private static final String REACT_DIAGNOSTIC_URL =
			"https://plugins.example/app/bazaar_diagnostic/0.0.1_0.46.4/bundle/index.android.0.46.4.manifest.bundle?module=Diagnostic#plugin";


	/**
	 * Current user read from StateManager in onCreate; the messaging toggle edits it in place, and
	 * applyUserChanges overwrites its profile fields with the server's copy.
	 */
	private User mUser;
	
	private CheckBoxPreference mNotificationPushPref;
	private CheckBoxPreference mNotificationReceivePref;
	private CheckBoxPreference mPrivateMessagesPref;
	private PreferenceScreen mPreferenceScreen;
	private Preference mVersionPref;
	private PreferenceCategory mPrivateMessagesCategory;
	private Preference mSwitchEventPref;

	private Preference mAppPrivacyPolicyPref;
	private Preference mTermsOfServicePref;
	private Preference mEventPrivacyPolicyPref;
	private Preference mAboutThisAppPref;
	private PreferenceCategory mAboutCategory;
	private CheckBoxPreference mAgendaNotificationPref;

	/**
	 * Set in onCreate from cloud config whether or not the app is bundled; when false, the agenda
	 * preference gets no click listener and is removed from the notifications category.
	 */
	private boolean mSessionNotificationsEnabled;
	/**
	 * This flag and mDirectMessagingEnabled are set only by readConfig, and only for bundled apps,
	 * so for any other app both stay false.
	 */
	private boolean mPrivateMessagingEnabled;
	private boolean mDirectMessagingEnabled;
	private CheckBoxPreference mBeaconNotificationPref;

	private Preference mReactDiagnosticsAppPref;

	private MetricSessionHandler mMetricSessionHandler;

	/**
	 * Request code shared by startActivityForResult in the switch-event listener and the check in
	 * onActivityResult.
	 */
	private static final int EVENT_PICKER_ACTIVITY = 4;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Only the beacon key is handled; other keys written to the same preferences file are
        // ignored.
        if ("beaconNotifications".equals(key))
            syncBeaconSetting();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();

		mMetricSessionHandler = MetricSessionHandler.getInstance(activity);

		// Must come before every findPreference call below, which would otherwise return null.
		addPreferencesFromResource(R.xml.preferences);

		mUser = StateManager.getUser(activity);

		mSessionNotificationsEnabled = CloudConfigFileManager.isSettingEnabled(activity, CloudConfigSetting.SESSION_NOTIFICATIONS_ENABLED, true);

		// grab all the preference items
		mPreferenceScreen = (PreferenceScreen) findPreference("preference_screen");
		mNotificationReceivePref = (CheckBoxPreference) findPreference("receive_from_followers");
		mNotificationPushPref = (CheckBoxPreference) findPreference("push_to_followers");
		mAgendaNotificationPref = (CheckBoxPreference) findPreference("agenda_notifications");
		mBeaconNotificationPref = (CheckBoxPreference) findPreference("beacon_notifications");

		mPrivateMessagesPref = (CheckBoxPreference) findPreference("allow_private_messages");
		mPrivateMessagesCategory = (PreferenceCategory) findPreference("messaging_category");

		mSwitchEventPref = findPreference("switch_event");
		mAppPrivacyPolicyPref = findPreference("app_privacy_policy");
		mTermsOfServicePref = findPreference("terms_of_service");
		mEventPrivacyPolicyPref = findPreference("event_privacy_policy");
		mAboutCategory = (PreferenceCategory) findPreference("about_category");
		mAboutThisAppPref = findPreference("about_this_app");

		mReactDiagnosticsAppPref = findPreference("react_diagnostic");

		mVersionPref = findPreference("version");

		
		//read the cloud config to see if we should enable things
		readConfig();
		
		//hook up events
		initClickListeners();

		//sync current settings to the UI
		synchronizeUI();
		
		// Runs after synchronizeUI, so the agenda checkbox has already been set from StateManager
		// before it is taken off the screen.
		if (!mSessionNotificationsEnabled) {
			PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("notifications_category");
			preferenceCategory.removePreference(mAgendaNotificationPref);
		}

        // The diagnostics preference is removed from the about category on every create.
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("about_category");
        preferenceCategory.removePreference(mReactDiagnosticsAppPref);

        // Listens to the file named by StateManager.getCurrentPrefName, so a write of the
        // beaconNotifications key there reaches onSharedPreferenceChanged and refreshes the
        // checkbox.
        SharedPreferences mPreferences = activity.getSharedPreferences (StateManager.getCurrentPrefName(activity), 0);
        mPreferences.registerOnSharedPreferenceChangeListener(this);
	}
    
	@Override
	public void onStop() {
		super.onStop();

		// Reports background only when the whole app has left the foreground, not when this screen
		// merely stops behind another activity of the app.
		if (Utils.isApplicationBroughtToBackground()) {
			mMetricSessionHandler.onAppInBackGround();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the event picker restarts onboarding and closes the host
		// activity; other results and request codes only reach the superclass.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == EVENT_PICKER_ACTIVITY){
				Intent onBoardIntent = new Intent(getActivity(), OnboardingFlowActivity.class);
				startActivity(onBoardIntent);
				getActivity().finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Pairs with onStop: each resume reports the app back in the foreground and logs a view of
		// the settings screen.
		mMetricSessionHandler.onAppReturnedToForeground();
		MetricBuilder.create()
				.setMetricType("view")
				.setIdentifier("settings")
				.track();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
		boolean handled = true;
		switch (item.getItemId())
		{
			// The action bar's home button closes the host activity; every other item is left to
			// the superclass.
			case android.R.id.home:
				getActivity().finish();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	private void readConfig() {
		// Messaging flags are read only for bundled apps; otherwise they keep their default of
		// false.
		if (isBundledApp()) {
			CloudConfigFileManager.getSetting(getActivity(),CloudConfigSetting.SOCIAL_NETWORKS);
			mPrivateMessagingEnabled = CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.MESSAGING_ENABLED);
			mDirectMessagingEnabled = CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_DIRECT_MESSAGING);
		}
	}
	
	private boolean isBundledApp() {
		return StateManager.isBundledApp(getActivity());
	}
	
	/**
	 * Pushes the in-memory user to the content provider task and the application, then copies
	 * stored values into the checkboxes. It depends on readConfig having run first.
	 */
	private void synchronizeUI() {
		//sync with the content provider
		new UserUpdateContentProviderTask(getActivity().getApplicationContext()).execute(mUser);
		((WelreTorApplication) getActivity().getApplication()).updateUser(mUser);
		
		CurrentUserSettings settings = StateManager.getUserSettings(getActivity());
		// With no stored settings, the two follower checkboxes keep whatever state the preference
		// XML gave them.
		if (settings != null)
		{
			mNotificationReceivePref.setChecked(settings.isReceiveFromFollowers());
			mNotificationPushPref.setChecked(settings.isSendToFollowers());
		}

		mAgendaNotificationPref.setChecked(StateManager.isAgendaNotificationEnabled(getActivity()));

		syncBeaconSetting();
		
		// Example: a non-bundled app leaves both flags false, so the whole messaging category is
		// removed and the user's messaging flag is never shown.
		if (mPrivateMessagingEnabled || mDirectMessagingEnabled)
		{
			mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
		}
		else
		{
			mPreferenceScreen.removePreference(mPrivateMessagesCategory);
		}
		String version = Utils.getAppVersion(getActivity());
		String versionString = getString(R.string.flock_version, version);
		mVersionPref.setTitle(versionString);
	}
	
	/**
	 * Every preference field is dereferenced here, so this must run after the findPreference calls
	 * in onCreate.
	 */
	private void initClickListeners()
	{
		Preference.OnPreferenceClickListener notificationClickListener = new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				changeNotificationsState();
				return true;
			}
		};
		
		//both follower notification settings share one click listener
		mNotificationReceivePref.setOnPreferenceClickListener(notificationClickListener);
		mNotificationPushPref.setOnPreferenceClickListener(notificationClickListener);

		// No listener is set when session notifications are off, which matches the removal of this
		// preference in onCreate.
		if (mSessionNotificationsEnabled) {
			mAgendaNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Context context = getActivity().getApplicationContext();

					// A CheckBoxPreference toggles itself before its click listener runs, so
					// isChecked already holds the new value here and in the beacon listener.
					StateManager.setAgendaNotification(context, mAgendaNotificationPref.isChecked());
					trackUpcomingSessionNotificationSettings(mAgendaNotificationPref.isChecked());

					// The new state decides whether AgendaAlarmService gets a CREATE or a CANCEL
					// intent, which is handed over as queued work.
					Intent agendaAlarmIntent = AgendaAlarmService.createIntent(context, mAgendaNotificationPref.isChecked() ? "CREATE" : "CANCEL");
					AgendaAlarmService.enqueueWork(context, agendaAlarmIntent);
					return true;
				}
			});
		}

		mBeaconNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				boolean bluetoothNotificationEnabled = mBeaconNotificationPref.isChecked();
				StateManager.setBeaconNotification(getActivity().getApplicationContext(), bluetoothNotificationEnabled);
				trackBluetoothNotificationsState(bluetoothNotificationEnabled);

				// The choice is saved first; then turning it on starts BeaconService and turning
				// it off stops it.
				if (bluetoothNotificationEnabled)
				{
					BeaconService.start(getActivity());
				}
				else
				{
					BeaconService.stop(getActivity());
				}
				return true;
			}
		});

		// A change listener, unlike the click listeners above, receives the proposed value before
		// the checkbox changes.
		mPrivateMessagesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue)
			{
				applyUserChanges((Boolean) newValue);
				trackPrivateMessagingToggleAction((Boolean) newValue);
				// Returning false stops the framework from applying the new value;
				// applyUserChanges sets the checkbox itself from mUser.
				return false;
			}
		});
		
		mSwitchEventPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(getActivity(), SignInEventPickerActivity.class);
				intent.putExtra("frommainactivity", true);
				// The result arrives in onActivityResult under EVENT_PICKER_ACTIVITY.
				startActivityForResult(intent, EVENT_PICKER_ACTIVITY);
				getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				return true;
			}
		});

		mTermsOfServicePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				launchUrl(getString(R.string.terms_of_service_url));
				return true;
			}
		});

		mAppPrivacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				launchUrl(getString(R.string.privacy_policy_url));
				trackPrivacyPolicyAction();
				return true;
			}
		});

		String eventPrivacyPolicyUrl = getString(R.string.event_privacy_policy_url);
		// A blank event privacy URL resource hides that preference instead of giving it a
		// listener.
		if (StringUtils.isBlank(eventPrivacyPolicyUrl))
		{
			mAboutCategory.removePreference(mEventPrivacyPolicyPref);
		}
		else
		{
			mEventPrivacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					launchUrl(getString(R.string.event_privacy_policy_url));
					return true;
				}
			});
		}
		
		mAboutThisAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				launchUrl(getString(R.string.about_this_app_url));
				return true;
			}
		});

		mReactDiagnosticsAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = ReactPluginFragmentActivity.createIntent(getActivity(), REACT_DIAGNOSTIC_URL);
				startActivity(intent);
				return true;
			}
		});
	}

	/**
	 * Opens the given URL in UrlFragmentActivity; every about-section link goes through here.
	 */
	private void launchUrl(String url) {
		Intent intent = UrlFragmentActivity.createIntent(getActivity(),url);
		startActivity(intent);
	}
	
	private void trackUpcomingSessionNotificationSettings(boolean isUpcomingSessionNotificationEnabled)
	{
		// Reported as "on" or "off" under the ToggledTo metadata key; the bluetooth and messaging
		// trackers below follow the same convention.
		String toggledTo = (isUpcomingSessionNotificationEnabled) ? "on" : "off";

		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("upcomingSessionsNotificationsSettings")
				.addMetadata("ToggledTo", toggledTo)
				.track();
	}

	protected void performLogout()
	{
		LogoutAlertDialog dialog = new LogoutAlertDialog(getActivity());
		dialog.show();
	}
	
	protected void changeNotificationsState()
	{
		// Both follower flags are read together because a click on either checkbox calls this
		// method, and both are written into the settings object sent to the server.
		boolean send = mNotificationPushPref.isChecked();
		boolean receive = mNotificationReceivePref.isChecked();
		// As in synchronizeUI, nothing is sent when no stored settings exist.
		CurrentUserSettings userSettings = StateManager.getUserSettings(getActivity().getApplicationContext());
		if (userSettings == null)
			return;
		userSettings.setReceiveFromFollowers(receive);
		userSettings.setSendToFollowers(send);

		ServerApi.updateCurrentUserSettings(userSettings, new NetworkRequestProgressDialogCallback<Boolean>(getActivity(), R.string.updating_settings_) {
			@Override
			public void onResult(ApiResponse<Boolean> response) {
				// Stored settings are replaced only when the server reply's value is true.
				if(response.getValue()){
					StateManager.keepUserSettings(getActivity(),userSettings);
				}
			}

			@Override
			public void onError(ResponseException exception) {

			}
		});
	}
	
	protected void updateNotificationsState(NotificationSettings settings)
	{
		// A null settings object leaves both checkboxes as they are.
		if(settings != null){
			mNotificationPushPref.setChecked(settings.isSend());
			mNotificationReceivePref.setChecked(settings.isReceive());
		}
	}
	
	protected void initializeAccountButtonsState()
	{
		
	}

	protected void applyUserChanges(boolean messagingOn)
	{
		// The in-memory user is changed before the request, so the checkbox update after the call
		// shows the requested value.
		mUser.setAllowMessaging(messagingOn);

		ServerApi.updateUser(mUser, true, new NetworkRequestProgressDialogCallback<User>(getActivity(), R.string.update_user, R.string.settings_updating_user_data) {
			@Override
			public void onResult(ApiResponse<User> response) {
				// The server's values are copied field by field into the existing mUser instead of
				// replacing it, so other holders of that object see the update.
				User user = response.getValue();
				//setting every parameter of the new user for scenario when put user changes some of them
				mUser.setFirstName(user.getFirstName());
				mUser.setLastName(user.getLastName());
				mUser.setTitle(user.getTitle());
				mUser.setCity(user.getCity());
				mUser.setCompany(user.getCompany());
				mUser.setPhone(user.getPhone());
				mUser.setTwitterUserName(user.getTwitterUserName());
				mUser.setAllowMessaging(user.isAllowMessaging());
				((WelreTorApplication)getActivity().getApplication()).updateUser(mUser);
				// Shows the server's final messaging flag, which may differ from the one
				// requested.
				mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
			}

			@Override
			public void onError(ResponseException exception) {

			}
		});
		// Runs right after the request is dispatched and shows the requested value, because
		// onPreferenceChange returned false and the framework did not apply it.
		mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
	}

	private void trackBluetoothNotificationsState(boolean isBluetoothNotificationEnabled)
	{
		String toggledTo = isBluetoothNotificationEnabled ? "on" : "off";
		MetricBuilder.create()
				.setMetricType("state")
				.setIdentifier("settingButton")
				.addMetadata("Type", "bluetoothMessages")
				.addMetadata("ToggledTo", toggledTo)
				.track();
	}

	private void trackPrivateMessagingToggleAction(boolean isPrivateMessagingEnabled)
	{
		String toggledTo = isPrivateMessagingEnabled ? "on" : "off";
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("allowPrivateMessagingButton")
				.addMetadata("ToggledTo", toggledTo)
				.track();
	}

	/**
	 * Logs that the privacy policy was opened from the settings view.
	 */
	private void trackPrivacyPolicyAction()
	{
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("privacyPolicy")
				.addMetadata("View", "settings")
				.track();
	}

    private void syncBeaconSetting()
    {
        // Null when the fragment is detached, and the preferences listener registered in onCreate
        // can still fire then; in that case the checkbox is left alone.
        Activity activity = getActivity();
        if (activity != null)
            mBeaconNotificationPref.setChecked(StateManager.isBeaconNotificationEnabled(activity));
    }
}
