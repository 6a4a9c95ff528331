/*
 * Persists app-wide, per-event and per-user state in Android SharedPreferences through static
 * accessors, most of them synchronized on the class, spread over four preference files.
 * Install-wide values live in the "STATE" file: the remembered username, social tokens, bundle
 * settings, the global user and the selected event. Most user and event values live in a file
 * named after the current event config id, or "EMPTY" when there is none, and getCurrentPrefName
 * resolves that name again on every call. API sync times live in "<id>_API" and profile-viewed
 * flags live in "GLOBAL". The nested ContextEvent and ContextUser map an Admin and a User onto
 * flat keys, and setCurrentEvent, setLoggedIn and getUser drive them.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.events.ProxySettingChangeEvent;
import me.welretor.gcm.GcmUtils;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.AppInfo;
import me.welretor.model.Colors;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.GlobalUser;
import me.welretor.model.MapLevel;
import me.welretor.model.User;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.SharedPreferenceUtils;

import org.apache.commons.lang3.repacked.StringUtils;
import org.apache.commons.lang3.repacked.time.DateUtils;

/**
 * Keeps app, event and user state in shared preferences.
 */
public class StateManager
{
  /**
   * Log tag for the informational messages of the push-registration methods.
   */
  private static final String TAG = LogUtils.getTag(StateManager.class);

  /**
   * Name of the file holding the profile-viewed flags; clearProfileViewed deletes this whole file,
   * so anything else stored here is wiped along with them.
   */
  public static final String GLOBAL_PREFS_NAME = "GLOBAL";
  /**
   * Fallback per-event file name used by getCurrentPrefName when the event config id is null or
   * empty, so values written before an event is known all share one file named "EMPTY".
   */
  public static final String EMPTY = "EMPTY";
  
  /**
   * Install-wide file; clearSharedPref does not delete it and only rewrites its username entry, so
   * values here survive logout.
   */
  public static final String PREFS_NAME     = "STATE";
  
  /**
   * The beacon flag and the agenda flag below read back as true when absent, unlike most flags in
   * this class, which default to false.
   */
  public static final String KEY_BEACON_NOTIFICATIONS = "beaconNotifications";
  
  /**
   * In the per-event file this key holds a String after ContextUser.save but an int -1 after
   * ContextUser.clear, which is why getUserId catches ClassCastException.
   */
  public static final String KEY_USER_ID            = "userId";
  /**
   * The same key is used in two files: getUsername and keepUsername work on "STATE", while
   * ContextUser writes the logged-in user's name into the per-event file.
   */
  public static final String KEY_USER_NAME          = "userName";
  public static final String KEY_USER_IDENTIFIER_ID = "userIdentifierId";

  /**
   * Kept beside ContextUser's "User_IsExhibitor" and "User_IsScanner"; setLoggedIn writes both
   * pairs, while isCurrentUserAnExhibitor and isCurrentUserScanner read only these two.
   */
  public static final String KEY_IS_EXHIBITOR       = "isExhibitor";
  public static final String KEY_IS_SCANNER         = "isScanner";
  /**
   * The check-in id is read as a String, while the checked-in id is read as an int that defaults
   * to -1; writers must use the matching types or the getters throw ClassCastException.
   */
  public static final String KEY_BUSINESS_CHECK_IN_ID = "businessCheckInId";
  public static final String KEY_BUSINESS_CHECKED_IN_ID = "businessCheckedInId";
  
  /**
   * Global-user fields are stored in "STATE", so they outlast clearSharedPref and are removed only
   * by clearGlobalUser.
   */
  public static final String KEY_GLOBAL_USER_ID              = "globalUserId";
  public static final String KEY_GLOBAL_USER_EMAIL_ADDRESS   = "globalUserEmailAddress";
  public static final String KEY_GLOBAL_USER_PASSWORD_TOKEN  = "globalUserPasswordToken";
  public static final String KEY_GLOBAL_USER_TITLE           = "globalUserTitle";
  public static final String KEY_GLOBAL_USER_UPDATED         = "globalUserUpdated";
  /**
   * Written together by setAssetsDownloaded in one apply, so the flag and its URL change at the
   * same time.
   */
  public static final String KEY_ASSETS_URL                  = "assetsUrl";
  public static final String KEY_IS_ASSET_DOWNLOADED         = "isAssetsDownloaded";
  private static final String KEY_IMPORT_FROM_LINKEDIN       = "isImportedFromLinkedin";
  private static final String KEY_HAS_SEEN_OFFLINE_FILES_DOWNLOAD_PERMISSION_SCREEN = "hasSeenOfflinFileseDownloadScreen";
  private static final String KEY_OFFLINE_FILES_DOWNLOADS_USER_ALLOW = "allowUserOfflineFileDownloads";
  private static final String KEY_HIDE_APP_BY_WELRETOR = "hideAppByWelretor";
  /**
   * Key of the lazily created random UUID kept in the per-event file; see getAnonymousId.
   */
  private static final String ANON_ID                        = "anon_id";
  private static final String AUTOMATIC_LOGIN_IDENTIFIER     = "automaticLoginIdentifier";
  private static final String KEY_IS_CONFIG_DOWNLOADED  = "isConfigDownloaded";
  private static final String KEY_PROFILE_VIEWED        ="ProfileViewed";

  public static final String KEY_GROUP_SELECTED         = "groupSelected";
  public static final String KEY_SAVE_SELECTED_GROUP    = "selectedGroup";
  public static final String KEY_UPDATED_DATE           = "updatedDate";
  public static final String KEY_IS_NEW_ACTIVITY_FEED   = "isActivityFeed";

  /**
   * Map levels are stored as one JSON array string; the companion flag is raised by keepMapLevels
   * when an existing level's image timestamp changes.
   */
  private static final String KEY_MAP_LEVEL             = "mapLevel";
  private static final String KEY_MAP_LEVELS_UDPATED    = "hasMapLevelsUpdated";
  /**
   * Install id key in "STATE", written only through keepInstallId in this class.
   */
  private static final String KEY_UUID                  = "UUID";

  private static final String KEY_LINKEDIN_ACCESS_TOKEN = "LinkedinAccessToken";
  private static final String KEY_TWITTER_ACCESS_TOKEN  = "TwitterAccessToken";
  private static final String KEY_TWITTER_ACCESS_SECRET = "TwitterAccessSecret";

  /**
   * The push registration id and the app version it was stored on share the per-event file, and
   * getPushRegistrationId compares that version with the current one.
   */
  public static final String KEY_PROPERTY_REG_ID        = "push_registration_id";
  public static final String KEY_PASSWORD_TOKEN         = "password_token";

  public static final String KEY_WANTS_MESSAGES         = "wantsMessages";

  public static final String KEY_AGENDA_NOTIFICATION    = "agendaNotification";
  public static final String KEY_NAV_DRAWER_OPENED      = "navdraweropened";
  public static final String KEY_MENU_SCROLL_POSITION   = "scrollposition";
  public static final String KEY_MENU_SCROLL_POSITION_OFFSET   = "scrollpositionoffset";
  public static final String KEY_MENU_SELECTED_ITEM     = "selecteditem";
  /**
   * These key strings double as the color names that setColors matches ignoring case, so renaming
   * a constant changes which incoming colors are accepted.
   */
  public static final String KEY_LINK_TEXT_COLOR        = "kListTextColor";
  public static final String KEY_ICON_COLOR             = "kIconColor";
  public static final String KEY_PRIMARY_COLOR          = "kPrimaryColor";
  /**
   * Same string as APP_VERSION, but this value sits in the per-event file next to the push
   * registration id while APP_VERSION lives in "STATE", so the two never overwrite each other.
   */
  private static final String KEY_PROPERTY_APP_VERSION  = "appVersion";
  public static final String KEY_ALLOW_MESSAGING_SETTINGS   = "allowMessaging";
  public static final String KEY_SEND_TO_FOLLOWERS_SETTINGS = "sendToFollowers";
  public static final String KEY_RECEIVE_FROM_FOLLOWERS_SETTINGS = "receiveFromFollowers";
  public static final String KEY_BUNDLE_ID              = "bundleId";
  public static final String KEY_BUNDLE_SECRET          = "bundleSecret";
  public static final String KEY_OSF_URL          = "osfUrl";

  private static final String KEY_MORE_USERS            = "moreUsers";
  public static final String KEY_PUSH_TO_FACEBOOK       = "pushToFacebook";
  public static final String KEY_PUSH_TO_TWITTER        = "pushToTwitter";
  public static final String KEY_PUSH_TO_LINKEDIN       = "pushToLinkedIn";

  private static final String KEY_SURVEY_QUESTION_ANSWERED = "surveyQuestionAnswered";
  private static final String KEY_SURVEY_COMPLETE          = "surveyComplete";

  public static final String APP_VERSION                    = "appVersion";

  /**
   * Stored as epoch milliseconds; 0 means never set or reset with a null date.
   */
  private static final String KEY_ACTIVITY_FEED_CACHE_LAST_UPDATED = "activityFeedCacheLastUpdated";

  /**
   * These three keys live in "STATE", and their getters fall back to AppInfo defaults when a key
   * is absent.
   */
  private static final String ARE_ASSETS_PROXIED = "areAssetsProxied";
  private static final String HAS_SESSION_TIMEOUT = "hasSessionTimeout";
  private static final String SESSION_TIMEOUT_EXPIRATION_LIMIT = "sessionTimeoutExpirationLimit";

  /**
   * Single shared Gson parser for the map-level JSON; Gson instances can be shared across threads.
   */
  private static final Gson sGson = Utils.createV2GsonParserExcludeDates();

  /**
   * Private constructor, because every member is static.
   */
  private StateManager()
  { }

  /**
   * No name is cached: each call reads the current event config id. Example: id "1234" sends
   * values to the file "1234", while a null or "" id sends them to "EMPTY".
   */
  public synchronized static String getCurrentPrefName(Context c)
  {
    String prefsName = EventConfigManager.getInstance(c).getEventConfig().getId();

    //set fallback name in a chance we don't have adminevent yet
    if (StringUtils.isEmpty(prefsName))
    {
      prefsName = StateManager.EMPTY;
    }
    
    return prefsName;
  }
  
  public synchronized static boolean isGuestMode(Context context)
  {
    // Reads the guest flag that ContextUser.save writes; it is false when no user was saved and
    // after logout, since ContextUser.clear writes false.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(ContextUser.KEY_IS_GUEST, false);
  }
  
  public synchronized static void setAssetsDownloaded(Context context, boolean isAssetDownloaded, String assetsUrl)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_IS_ASSET_DOWNLOADED, isAssetDownloaded);
    editor.putString(KEY_ASSETS_URL, assetsUrl);
    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // read right after this call already sees both new values.
    editor.apply();
  }

  public synchronized static boolean isAssetsDownloaded(Context context)
  {
    // True only after setAssetsDownloaded(..., true, ...) in the current event's file; another
    // event config reads false until its own assets are recorded.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_IS_ASSET_DOWNLOADED, false);
  }

  public synchronized static String getAssetsUrl(Context context)
  {
    // Returns an empty string, not null, when no URL was recorded.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(KEY_ASSETS_URL, "");
  }
  
  public synchronized static boolean isImportFromLinkedin(Context context)
  {
    // The flag is kept per event file and reads false when never set.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_IMPORT_FROM_LINKEDIN, false);
  }
  
  public synchronized static void setImportFromLinkedin(Context context, boolean isImportedFromLinkedin)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_IMPORT_FROM_LINKEDIN, isImportedFromLinkedin);
    editor.apply();
  }

  public synchronized static void setOfflineFilesDownloadPermissionScreenSeen(Context context, boolean hasSeenOfflineFilesDownloadScreen)
  {
    // Both offline-download flags default to false, so an event with nothing recorded reads as
    // screen not seen and downloads not allowed.
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_HAS_SEEN_OFFLINE_FILES_DOWNLOAD_PERMISSION_SCREEN, hasSeenOfflineFilesDownloadScreen);
    editor.apply();
  }

  public synchronized static boolean hasSeenOfflineFilesDownloadScreen(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_HAS_SEEN_OFFLINE_FILES_DOWNLOAD_PERMISSION_SCREEN, false);
  }

  public synchronized static void setOfflineFilesDownloadAllowedByUser(Context context, boolean hasAllowedOfflineDownloads)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_OFFLINE_FILES_DOWNLOADS_USER_ALLOW, hasAllowedOfflineDownloads);
    editor.apply();
  }

  public synchronized static boolean hasOfflineFilesDownloadAllowedByUser(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_OFFLINE_FILES_DOWNLOADS_USER_ALLOW, false);
  }

  public synchronized static void setHideByWelretorSection(Context context, boolean shouldHideAppByWelretorSection)
  {
    // Per-event flag; it reads false, meaning not hidden, until a caller stores true.
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_HIDE_APP_BY_WELRETOR, shouldHideAppByWelretorSection);
    editor.apply();
  }

  public synchronized static boolean shouldHideAppByWelretorSection(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_HIDE_APP_BY_WELRETOR, false);
  }

  public synchronized static void setConfigDownloaded(Context context,boolean isConfigDownloaded)
  {
    // Per-event flag; compare getConfigDownloadedAt, which keeps a timestamp rather than a
    // boolean.
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_IS_CONFIG_DOWNLOADED, isConfigDownloaded);
    editor.apply();
  }
	
  public synchronized static boolean isConfigDownloaded(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_IS_CONFIG_DOWNLOADED, false);
  }

  /**
   * Gets the current registration ID for application on GCM service.
   * <p>
   * If result is empty, the registration ID is not available.
   *
   * @return registration ID, or empty string if there is no existing
   * registration ID.
   */
  public synchronized static String getPushRegistrationId(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    String registrationId = settings.getString(KEY_PROPERTY_REG_ID, "");
    if (StringUtils.isEmpty(registrationId))
    {
      DDLog.i(TAG, "Registration not found.");
      return "";
    }
    // Check if app was updated; if so, it must clear the registration ID
    // since the existing regID is not guaranteed to work with the new
    // app version.
    int registeredVersion = settings.getInt(KEY_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    int currentVersion = GcmUtils.getAppVersion(context);
    // Example: a stored version of 12 and a current version of 13 return "", while 13 and 13
    // return the stored id.
    if (registeredVersion != currentVersion)
    {
      DDLog.i(TAG, "App version changed.");
      return "";
    }
    return registrationId;
  }
  
  /**
   * Records the id and the current app version in one apply, which lets getPushRegistrationId
   * detect an upgrade later. The id goes into the current event's file, so another event reports
   * no id until one is stored there.
   */
  public static void storePushRegistrationId(Context context, String regId)
  {
    SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    int appVersion = GcmUtils.getAppVersion(context);
    DDLog.i(TAG, "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(KEY_PROPERTY_REG_ID, regId);
    editor.putInt(KEY_PROPERTY_APP_VERSION, appVersion);
    editor.apply();
  }

  public synchronized static void clearAPISharedPref(Context context)
  {
    // Deletes the whole "<eventId>_API" file that holds the API sync times.
    SharedPreferenceUtils.deleteSharedPreference(context, getAPIPrefName(context));
  }

  public synchronized static void clearSharedPref(Context context, boolean shouldPersistUsername)
  {
    // Deletes the API file first, then the current event's file, and finally keeps or removes the
    // remembered username in "STATE". Other "STATE" values, the "GLOBAL" file and the files of
    // other events are left as they are.
    clearAPISharedPref(context);
    
    // Read from "STATE" before anything changes, so it can be written back when
    // shouldPersistUsername is true.
    String userEmail = getUsername(context);

    // Deletes whichever event file getCurrentPrefName resolves at this moment; files of other
    // events stay.
    SharedPreferenceUtils.deleteSharedPreference(context, StateManager.getCurrentPrefName(context));

    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    
    if (shouldPersistUsername)
    {
      editor.putString(KEY_USER_NAME, userEmail);
      editor.apply();
    }
    else
    {
      // SharedPreferences treats a null string as removing the key, so getUsername returns ""
      // afterwards.
      editor.putString(KEY_USER_NAME, null);
      editor.apply();
    }
  }
  
  public synchronized static String getAutomaticLoginIdentifier(Context context)
  {
    // Returns null when no identifier was ever stored.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(AUTOMATIC_LOGIN_IDENTIFIER, null);
  }

  public synchronized static String getUsername(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_USER_NAME, "");
  }
  
  public synchronized static void setAutomaticLoginIdentifier(Context context, String identifier)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(AUTOMATIC_LOGIN_IDENTIFIER, identifier);
    editor.apply();
  }  

  public synchronized static void keepUsername(Context context, String username)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    // A null username is ignored rather than clearing the stored one; clearSharedPref(context,
    // false) removes it.
    if (username != null)
    {
      editor.putString(KEY_USER_NAME, username);
      editor.apply();
    }
  }
  
  public synchronized static void updateAppVersion(Context context, int appVersion)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // Stored in "STATE"; getAppVersion reads 0 when nothing was stored.
    editor.putInt(APP_VERSION, appVersion);
    editor.apply();
  }

  public synchronized static int getAppVersion(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(APP_VERSION, 0);
  }

  public synchronized static void saveLinkedInAccessToken(Context context, String token)
  {
    // LinkedIn and Twitter credentials live in "STATE", read back as null when absent, and are not
    // removed by clearSharedPref.
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(KEY_LINKEDIN_ACCESS_TOKEN, token);
    editor.apply();
  }

  public synchronized static String getLinkedInAccessToken(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LINKEDIN_ACCESS_TOKEN, null);
  }

  public synchronized static void saveTwitterAccessToken(Context context, String token)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(KEY_TWITTER_ACCESS_TOKEN, token);
    editor.apply();
  }

  public synchronized static String getTwitterAccessToken(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TWITTER_ACCESS_TOKEN, null);
  }

  public synchronized static void saveTwitterAccessSecret(Context context, String secret)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(KEY_TWITTER_ACCESS_SECRET, secret);
    editor.apply();
  }

  public synchronized static String getTwitterAccessSecret(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TWITTER_ACCESS_SECRET, null);
  }

  public synchronized static void saveProfileViewed(Context context, boolean isProfileViewed)
  {
    SharedPreferences settings = context.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
    // The key joins user id, event config id and a suffix, so one shared file holds a flag per
    // user per event. Example: user "u7" in event "42" uses "u742ProfileViewed"; a null part
    // becomes the text "null" through string concatenation.
    String temp=getUserId(context)+EventConfigManager.getInstance(context).getEventConfig().getId()+KEY_PROFILE_VIEWED;

    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(temp, isProfileViewed);
    editor.apply();
  }

  public synchronized static boolean getProfileViewed(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
    // Must build the key exactly as saveProfileViewed does; reads false when absent.
    String temp=getUserId(context)+EventConfigManager.getInstance(context).getEventConfig().getId()+KEY_PROFILE_VIEWED;
    return settings.getBoolean(temp, false);
  }

  public synchronized static void clearProfileViewed(Context context)
  {
    // Deletes the whole "GLOBAL" file, which clears the flags of every user and event at once.
    SharedPreferenceUtils.deleteSharedPreference(context, GLOBAL_PREFS_NAME);
  }

  public synchronized static void keepShowCaseSingleShotShown(Context context, String showCaseKey)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    // The caller's key is used directly as a boolean key in "STATE", so it must not collide with
    // the constants here; a null key writes nothing.
    if (showCaseKey != null)
    {
      editor.putBoolean(showCaseKey, true);
      editor.apply();
    }
  }

  public synchronized static boolean getIsShowCaseShown(Context context, String showCaseKey)
  {
    // Reads false for any key that was never recorded.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(showCaseKey, false);
  }


  public synchronized static void keepPasswordToken(Context context, String token)
  {
    // setLoggedIn writes this same key too, so the token is replaced on every login and removed on
    // logout.
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(KEY_PASSWORD_TOKEN, token);
    editor.apply();
  }
  
  public synchronized static String getPasswordToken(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(KEY_PASSWORD_TOKEN, null);
  }

  public synchronized static boolean isCurrentUserAnExhibitor(Context context)
  {
    // Reads the role flag that setLoggedIn writes; false when logged out.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_IS_EXHIBITOR, false);
  }

  public synchronized static boolean isCurrentUserScanner(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_IS_SCANNER, false);
  }
  
  public synchronized static void keepString(Context context, String key, String value)
  {
    // Generic string store in the current event's file; the caller's key shares the key space with
    // every constant in this class.
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(key, value);
    editor.apply();
  }
  
  public synchronized static String getPersistedString(Context context, String key) 
  {
    // Returns "" rather than null for an absent key.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(key, "");
  }

  public synchronized static String getAnonymousId(Context context)
  {
    // A blank stored value counts as absent, just like a missing one.
    String anonymousId = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(ANON_ID, "");
    if (StringUtils.isBlank(anonymousId))
    {
      // Generated and stored on first request, so each event file gets its own id, and deleting
      // that file through clearSharedPref makes the next call create a new one.
      anonymousId = UUID.randomUUID().toString();
      keepString(context, ANON_ID, anonymousId);
    }
    return anonymousId;
  }

  public synchronized static String getInstallId(Context context)
  {
    // Returns null until keepInstallId stores a value; because it lives in "STATE", it survives
    // clearSharedPref.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_UUID, null);
  }

  public synchronized static void keepInstallId(Context context, String uuid)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(KEY_UUID, uuid);
    editor.apply();
  }

  public synchronized static String getUserId(Context context)
  {
    // Returns the stored String id, null when the key was never written, or "" after a logout has
    // left the int -1 behind.
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    String userId = null;

    try
    {
      // ContextUser.clear stores the user id as an int, so reading it as a String can throw
      userId = settings.getString(KEY_USER_ID, null);
    }
    catch (ClassCastException e)
    {
      DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
      userId = StringUtils.EMPTY;
    }

    return userId;
  }

  public synchronized static boolean isLoggedIn(Context context)
  {
    // Null, "" and whitespace-only ids all count as logged out, which covers the post-logout case
    // that getUserId maps to "".
    return StringUtils.isNotBlank(getUserId(context));
  }

  public synchronized static boolean isEventSelected(Context context)
  {
    // Only a null id counts as no event; an empty id still returns true, even though
    // getCurrentPrefName then uses "EMPTY".
    return EventConfigManager.getInstance(context).getEventConfig().getId() != null;
  }

  public synchronized static void setLoggedIn(Context context, User user, String passwordToken)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // A null user clears every ContextUser field along with the token and the role flags;
    // otherwise the user's fields, the given token and the role flags are written. Everything goes
    // through one editor and one apply, so all the changes land together.
    if (user == null)
    {
      ContextUser.clear(editor);
      editor.putString(KEY_PASSWORD_TOKEN, null);
      editor.putBoolean(KEY_IS_EXHIBITOR, false);
      editor.putBoolean(KEY_IS_SCANNER, false);
    }
    else
    {
      ContextUser.save(editor, user);
      editor.putString(KEY_PASSWORD_TOKEN, passwordToken);
      editor.putBoolean(KEY_IS_EXHIBITOR, user.isExhibitor());
      editor.putBoolean(KEY_IS_SCANNER, user.isScanner());
    }

    editor.apply();
  }

  public static void updateUser(Context context, User user, String passworToken)
  {
    String prevUserId = getUserId(context);
    // Throws IllegalArgumentException for a null user.
    if (user == null) throw new IllegalArgumentException("Must pass user!");
    // The stored id must equal the new user's id ignoring case; for example "ab12" and "AB12"
    // pass. This method is not synchronized itself, but setLoggedIn is.
    if (!prevUserId.equalsIgnoreCase(user.getId())) throw new IllegalArgumentException("Must be same user!");
    setLoggedIn(context, user, passworToken);
  }

  public static User getUser(Context context)
  {
    User user = null;

    // Returns null when isLoggedIn is false; otherwise load only ever meets a String id, never the
    // int -1 that clear writes.
    if (isLoggedIn(context))
    {
      SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
      // A new object is rebuilt from preferences on every call, so edits to it are stored only
      // when passed back through setLoggedIn or updateUser.
      user = new ContextUser();
      ((ContextUser)user).load(settings);
    }

    return user;
  }

  public static void setColors(List<Colors> mColors, Context context)
  {
    // A null or empty list returns without touching preferences.
    if (mColors == null || mColors.size() == 0)
    {
      return;
    }

    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    for (Colors color : mColors)
    {
      // Entries with a null name are skipped, and so are names that match none of the three keys.
      if (color.getName() == null)
      {
        continue;
      }

      // The match ignores case: names "kprimarycolor" and "KICONCOLOR" are stored, while "accent"
      // is dropped. If a name appears twice, the later value wins because both writes go through
      // the same editor.
      if (KEY_PRIMARY_COLOR.equalsIgnoreCase(color.getName()))
      {
        editor.putString(KEY_PRIMARY_COLOR, color.getValue());
      }
      else if (KEY_ICON_COLOR.equalsIgnoreCase(color.getName()))
      {
        editor.putString(KEY_ICON_COLOR, color.getValue());
      }
      else if (KEY_LINK_TEXT_COLOR.equalsIgnoreCase(color.getName()))
      {
        editor.putString(KEY_LINK_TEXT_COLOR, color.getValue());
      }
    }

    editor.apply();
  }

  public synchronized static String getPrimaryColor(Context context)
  {
    // Returns null when setColors never stored a primary color for this event.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(KEY_PRIMARY_COLOR, null);
  }

  public synchronized static String getIconColor(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(KEY_ICON_COLOR, null);
  }
  
  public synchronized static List<MapLevel> getMapLevels(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    List<MapLevel> mapLevels = null;
    
    try
    {
      // Gson returns null for missing or empty input, so the result is null both when nothing is
      // stored and when parsing fails.
      mapLevels = sGson.fromJson(settings.getString(KEY_MAP_LEVEL, null), new TypeToken<List<MapLevel>>(){}.getType());
    }
    catch (JsonSyntaxException jse)
    {
      // Malformed stored JSON is only logged, and the method returns null.
      DDLog.e("Invalid Json syntax", jse);
    }
    
    return mapLevels;
  }

  public synchronized static void keepMapLevels(Context context, List<MapLevel> maplevels)
  {
    // Merges the incoming levels into the stored list. Each incoming level replaces its stored
    // equal, which indexOf and remove find through MapLevel.equals. Disabled incoming levels end
    // up in neither list, and the result is sorted by ascending display order.
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    List<MapLevel> savedMapLevels = sGson.fromJson(settings.getString(KEY_MAP_LEVEL, null), new TypeToken<List<MapLevel>>(){}.getType());
    if(savedMapLevels == null)
    {
      // Nothing stored yet, so the merge starts from an empty list.
      savedMapLevels = new ArrayList<MapLevel>();
    }

    Iterator<MapLevel> iter = maplevels.iterator();
    while (iter.hasNext())
    {
      MapLevel ml = iter.next();
      int oldIdx = savedMapLevels.indexOf(ml);
      if(oldIdx != -1)
      {
        MapLevel oldLevel = savedMapLevels.get(oldIdx);
        // Timestamps are compared only down to the second; any difference raises the updated flag,
        // which stays true until a caller stores false.
        if(!DateUtils.truncatedEquals(oldLevel.getLevelImageUpdated(), ml.getLevelImageUpdated(), Calendar.SECOND))
        {
          keepHasMapLevelsUpdated(context, true);
        }
      }
      // Runs whether or not an old copy was found, so a stored level is always replaced rather
      // than duplicated.
      savedMapLevels.remove(ml);

      if(ml.isDisabled())
      {
        // Removes through the iterator of the caller's list, so the passed list loses its disabled
        // levels and must support removal.
        iter.remove();
      }
    }

    // Example: stored [A order 2, B order 1] and incoming [A disabled, C order 0] leave stored [B]
    // and incoming [C]; adding gives [B, C], which sorts to [C, B].
    savedMapLevels.addAll(maplevels);

    Collections.sort(savedMapLevels, new Comparator<MapLevel>()
    {
      @Override
      public int compare(MapLevel lhs, MapLevel rhs)
      {
        // Subtraction gives ascending displayOrder; Collections.sort is stable, so levels with
        // equal order keep their relative positions.
        return lhs.getDisplayOrder() - rhs.getDisplayOrder();
      }
    });
    
    editor.putString(KEY_MAP_LEVEL, sGson.toJson(savedMapLevels, new TypeToken<List<MapLevel>>(){}.getType()));
    editor.apply();
  }
  
  public synchronized static String getLinkTextColor(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(KEY_LINK_TEXT_COLOR, null);
  }

  protected synchronized static Admin getSelectedEvent(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(StateManager.PREFS_NAME, Context.MODE_PRIVATE);
    // The selected event's JSON is read from "STATE", not from the per-event file.
    Admin event = ContextEvent.load(settings);

    if (event == null)
    {
      // The result is never null: an empty Admin stands in when nothing is stored or parsing
      // failed.
      event = new Admin();
    }
    return event;
  }

  public synchronized static void setCurrentEvent(Context context, Admin event)
  {
    SharedPreferences settings = context.getSharedPreferences(StateManager.PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    if (event == null)
    {
      // A null event removes the stored JSON.
      ContextEvent.clear(editor);
    }
    else
    {
      ContextEvent.save(editor, event);
    }

    editor.apply();

    // Runs after the write is queued, so the next event config lookup, which getCurrentPrefName
    // relies on, no longer uses the invalidated one.
    EventConfigManager.getInstance(context).invalidateCurrentEventConfig();
  }

  public synchronized static void setLoggedOut(Context context)
  {
    // Logout is setLoggedIn with a null user and a null token.
    setLoggedIn(context, null, null);
  }

  public synchronized static void setPushToFacebook(Context context, boolean isToPushToFacebook)
  {
    // The three social push flags are kept per event and read false until set.
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putBoolean(KEY_PUSH_TO_FACEBOOK, isToPushToFacebook);
    editor.apply();
  }

  public synchronized static boolean isToPushToFacebook(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_PUSH_TO_FACEBOOK, false);
  }

  public synchronized static void setPushToTwitter(Context context, boolean isToPushToTwitter)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putBoolean(KEY_PUSH_TO_TWITTER, isToPushToTwitter);
    editor.apply();
  }

  public synchronized static boolean isToPushToTwitter(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_PUSH_TO_TWITTER, false);
  }

  public synchronized static void setPushToLinkedIn(Context context, boolean isPushToLinkedIn)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putBoolean(KEY_PUSH_TO_LINKEDIN, isPushToLinkedIn);
    editor.apply();
  }

  public synchronized static boolean isToPushToLinkedIn(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_PUSH_TO_LINKEDIN, false);
  }

  public synchronized static void setAgendaNotification(Context context, boolean isAgendaNotificationEnabled)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    // Per-event flag; isAgendaNotificationEnabled reads true when it was never stored.
    editor.putBoolean(KEY_AGENDA_NOTIFICATION, isAgendaNotificationEnabled);
    editor.apply();
  }

  public synchronized static void setBeaconNotification(Context context, boolean isBeaconNotificationEnabled)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putBoolean(KEY_BEACON_NOTIFICATIONS, isBeaconNotificationEnabled);
    editor.apply();
  }

  public synchronized static boolean isAgendaNotificationEnabled(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_AGENDA_NOTIFICATION, true);
  }

  public synchronized static boolean isBeaconNotificationEnabled(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_BEACON_NOTIFICATIONS, true);
  }

  public synchronized static void setAPISyncTime(Context context, String key, Date value)
  {
    // Dates are stored as epoch milliseconds under a caller-chosen key in the "<eventId>_API"
    // file.
    SharedPreferences settings = context.getSharedPreferences(getAPIPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    // With a null key or date nothing is put, although apply still runs.
    if (key != null && value != null)
    {
      editor.putLong(key, value.getTime());
    }
    editor.apply();
  }

  public synchronized static long getAPISyncTime(Context context, String key)
  {
    // Returns -1 when nothing was stored, so absent can be told apart from epoch 0.
    return context.getSharedPreferences(getAPIPrefName(context), Context.MODE_PRIVATE).getLong(key, -1);
  }

  public synchronized static void setSyncTime(Context context, String key)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    if (key != null)
    {
      // Stamps the current wall-clock time in the current event's file, not in the API file.
      editor.putLong(key, System.currentTimeMillis());
    }
    editor.apply();
  }

  public synchronized static void clearSyncTime(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    // Removes only these four TimedApi keys; other sync times, such as the config-downloaded
    // stamp, remain.
    editor.remove(ApiTimer.TimedApi.USER_LIST.name());
    editor.remove(ApiTimer.TimedApi.USER_DUMP.name());
    editor.remove(ApiTimer.TimedApi.DATA_DUMP.name());
    editor.remove(ApiTimer.TimedApi.EXHIBITOR_DATA_DUMP.name());

    editor.apply();
  }

  public synchronized static long getSyncTime(Context context, String key)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getLong(key, -1);
  }

  public synchronized static void setConfigDownloadedAt(Context context, Admin adminEvent)
  {
    // The key is the simple class name of OnboardingFlowActivity plus the event id, for example
    // "OnboardingFlowActivity42", stored through setSyncTime; adminEvent must be non-null.
    setSyncTime(context, OnboardingFlowActivity.class.getSimpleName()+adminEvent.getId());
  }

  public synchronized static long getConfigDownloadedAt(Context context, Admin adminEvent)
  {
    // Must build the same key as setConfigDownloadedAt; returns -1 when never stamped.
    return getSyncTime(context, OnboardingFlowActivity.class.getSimpleName()+adminEvent.getId());
  }

  public synchronized static void setBundledApp(Context context, String bundleId)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(KEY_BUNDLE_ID, bundleId);
    editor.apply();
  }

  public synchronized static void setUpdatedConfigDate(Context context, Date updatedDate)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // updatedDate must be non-null.
    editor.putLong(KEY_UPDATED_DATE, updatedDate.getTime());
    editor.apply();
  }


  public synchronized static Date getUpdatedConfigDate(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    // Returns the epoch date (millisecond 0) when nothing was set, and never null.
    return new Date(settings.getLong(KEY_UPDATED_DATE, 0l));

  }
  public synchronized static String getBundleId(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BUNDLE_ID, null);
  }

  public synchronized static String getBundleSecrete(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BUNDLE_SECRET, null);

  }

  public synchronized static void setBundleSecrete(Context context, String bundleSecrete)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(KEY_BUNDLE_SECRET, bundleSecrete);
    editor.apply();
  }

  public synchronized static String getOSFUrl(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_OSF_URL, null);

  }

  public synchronized static void setOSFUrl(Context context, String osfUrl)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.putString(KEY_OSF_URL, osfUrl);
    editor.apply();
  }

  public synchronized static boolean isBundledApp(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String bundleId = settings.getString(KEY_BUNDLE_ID, null);
    // True whenever any bundle id is stored, including ""; storing null through setBundledApp
    // removes the key and makes this false.
    return bundleId != null;
  }

  public synchronized static int getCheckedInId(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    // Returns -1 when no checked-in id is stored.
    return settings.getInt(KEY_BUSINESS_CHECKED_IN_ID, -1);
  }

  public synchronized static String getCheckInId(Context context)
  {
    // Returns null when no check-in id is stored.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(KEY_BUSINESS_CHECK_IN_ID, null);
  }

  public synchronized static boolean hasUserSelectedGroup(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_GROUP_SELECTED, false);
  }

  public synchronized static void setHasUserSelectedGroup(Context context, boolean selected)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_GROUP_SELECTED, selected);
    editor.apply();
  }

  public synchronized static void keepUserSelectedGroups(Context context, List<String> userSelectedGroups)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    StringBuilder sb = new StringBuilder();
    // Joins ids with commas: ["a","b","c"] becomes "a,b,c". Ids must not contain commas, because
    // getUserSelectedGroups splits on every comma, and the list must be non-null.
    for (int i = 0; i < userSelectedGroups.size(); i++)
    {
      sb.append(userSelectedGroups.get(i));
      if (i < userSelectedGroups.size() - 1)
      {
        sb.append(",");
      }
    }
    editor.putString(KEY_SAVE_SELECTED_GROUP, sb.toString());
    editor.apply();
  }

  public synchronized static List<String> getUserSelectedGroups(Context context)
  {
    String csGroupId = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getString(KEY_SAVE_SELECTED_GROUP, null);
    // An empty stored string splits into the one-element list [""], and Arrays.asList returns a
    // fixed-size list that rejects add and remove; when nothing is stored, an empty ArrayList is
    // returned.
    return csGroupId != null ? Arrays.asList(csGroupId.split(",")) : new ArrayList<String>(0);
  }

  public synchronized static void setIsNewActivityFeed(Context context, boolean isActivityFeed)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_IS_NEW_ACTIVITY_FEED, isActivityFeed);
    editor.apply();
  }

  public synchronized static boolean isNewActivityFeed(Context context)
  {
    // Reads false until setIsNewActivityFeed stores true for this event.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_IS_NEW_ACTIVITY_FEED, false);
  }


  public synchronized static void setGlobalUser(Context context, GlobalUser globalUser)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    editor.putString(KEY_GLOBAL_USER_EMAIL_ADDRESS, globalUser.getEmailAddress());
    editor.putString(KEY_GLOBAL_USER_ID, globalUser.getId());
    editor.putString(KEY_GLOBAL_USER_PASSWORD_TOKEN, globalUser.getPasswordToken());
    editor.putString(KEY_GLOBAL_USER_TITLE, globalUser.getTitle());
    // getUpdated() must be non-null; all five fields are written in one apply.
    editor.putLong(KEY_GLOBAL_USER_UPDATED, globalUser.getUpdated().getTime());

    editor.apply();
  }
  
  public synchronized static GlobalUser getGlobalUser(Context context)
  {
    GlobalUser globalUser = null;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    String emailAddress  = prefs.getString(KEY_GLOBAL_USER_EMAIL_ADDRESS, null);
    String id            = prefs.getString(KEY_GLOBAL_USER_ID, null);
    String passwordToken = prefs.getString(KEY_GLOBAL_USER_PASSWORD_TOKEN, null);
    String title         = prefs.getString(KEY_GLOBAL_USER_TITLE, null);

    // Returns null only when all four string fields are absent; otherwise it builds a GlobalUser
    // from whatever is present.
    if (emailAddress != null || id != null || passwordToken != null || title != null)
    {
      globalUser = new GlobalUser();
      globalUser.setEmailAddress(emailAddress);
      globalUser.setId(id);
      globalUser.setPasswordToken(passwordToken);
      globalUser.setTitle(title);
      
      long updated = prefs.getLong(KEY_GLOBAL_USER_UPDATED, 0);
      // The updated date is set only when the stored milliseconds are above 0, so an absent value
      // leaves the object's own default in place.
      if (updated > 0)
      {
        globalUser.setUpdated(new Date(updated));
      }
    }

    return globalUser;
  }
  
  public synchronized static void clearGlobalUser(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    // Removes exactly the keys that setGlobalUser writes.
    editor.remove(KEY_GLOBAL_USER_EMAIL_ADDRESS);
    editor.remove(KEY_GLOBAL_USER_ID);
    editor.remove(KEY_GLOBAL_USER_PASSWORD_TOKEN);
    editor.remove(KEY_GLOBAL_USER_TITLE);
    editor.remove(KEY_GLOBAL_USER_UPDATED);

    editor.apply();
  }

  public synchronized static void setMenuScrollPosition(Context context, int position)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(KEY_MENU_SCROLL_POSITION, position);
    editor.apply();
  }

  public synchronized static int getMenuScrollPosition(Context context)
  {
    // Scroll position and offset default to 0.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getInt(KEY_MENU_SCROLL_POSITION, 0);
  }

  public synchronized static void setMenuScrollPositionOffset(Context context, int position)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(KEY_MENU_SCROLL_POSITION_OFFSET, position);
    editor.apply();
  }

  public synchronized static int getMenuScrollPositionOffset(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getInt(KEY_MENU_SCROLL_POSITION_OFFSET, 0);
  }

  public synchronized static void setMenuSelectedItem(Context context, int position)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(KEY_MENU_SELECTED_ITEM, position);
    editor.apply();
  }

  public synchronized static int getMenuSelectedItem(Context context)
  {
    // The selected item defaults to -1 when none was stored.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getInt(KEY_MENU_SELECTED_ITEM, -1);
  }

  public synchronized static void setNavDrawerHasOpened(Context context, boolean opened)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_NAV_DRAWER_OPENED, opened);
    editor.apply();
  }

  public synchronized static void storeSurveyQuestionAnswered(String questionId, String itemId)
  {
    // The survey methods take no Context and use the application instance instead; their keys come
    // from createSurveyQuestionKey and createSurveyKey.
    Context context = WelreTorApplication.getInstance();
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    String key = createSurveyQuestionKey(questionId, itemId);
    editor.putBoolean(key, true);
    editor.apply();
  }

  public synchronized static boolean isSurveyQuestionAnswered(String questionId, String itemId)
  {
    Context context = WelreTorApplication.getInstance();
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    String key = createSurveyQuestionKey(questionId, itemId);
    return settings.getBoolean(key, false);
  }

  public synchronized static void storeSurveyComplete(String surveyId, String itemId)
  {
    Context context = WelreTorApplication.getInstance();
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    String key = createSurveyKey(surveyId, itemId);
    editor.putBoolean(key, true);
    editor.apply();
  }

  public synchronized static boolean isSurveyComplete(String surveyId, String itemId)
  {
    Context context = WelreTorApplication.getInstance();
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    String key = createSurveyKey(surveyId, itemId);
    return settings.getBoolean(key, false);
  }

  public synchronized static void keepUserSettings(Context context, CurrentUserSettings currentUserSettings)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // The three messaging flags are kept per event; getUserSettings fills missing ones with false,
    // and clearUserSettings removes exactly these three keys.
    editor.putBoolean(KEY_RECEIVE_FROM_FOLLOWERS_SETTINGS, currentUserSettings.isReceiveFromFollowers());
    editor.putBoolean(KEY_SEND_TO_FOLLOWERS_SETTINGS, currentUserSettings.isSendToFollowers());
    editor.putBoolean(KEY_ALLOW_MESSAGING_SETTINGS, currentUserSettings.isAllowMessaging());
    editor.apply();
  }
  
  public synchronized static CurrentUserSettings getUserSettings(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    CurrentUserSettings currentUserSettings = new CurrentUserSettings();
    currentUserSettings.setAllowMessaging(settings.getBoolean(KEY_ALLOW_MESSAGING_SETTINGS, false));
    currentUserSettings.setReceiveFromFollowers(settings.getBoolean(KEY_RECEIVE_FROM_FOLLOWERS_SETTINGS, false));
    currentUserSettings.setSendToFollowers(settings.getBoolean(KEY_SEND_TO_FOLLOWERS_SETTINGS, false));
    return currentUserSettings;
  }

  public synchronized static void clearUserSettings(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.remove(KEY_RECEIVE_FROM_FOLLOWERS_SETTINGS);
    editor.remove(KEY_SEND_TO_FOLLOWERS_SETTINGS);
    editor.remove(KEY_ALLOW_MESSAGING_SETTINGS);
    editor.apply();
  }
  
  public synchronized static boolean hasNavDrawerOpened(Context context)
  {
    // Per-event flag; reads false until setNavDrawerHasOpened stores true.
    return context.getSharedPreferences(StateManager.getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(StateManager.KEY_NAV_DRAWER_OPENED, false);
  }

  public synchronized static void keepHasMapLevelsUpdated(@NonNull Context context, boolean hasMapLevelsUpdated)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // In this class only keepMapLevels raises this flag to true; resetting it is left to callers.
    editor.putBoolean(KEY_MAP_LEVELS_UDPATED, hasMapLevelsUpdated);
    editor.apply();
  }

  public synchronized static boolean getHasMapLevelsUpdated(@NonNull Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_MAP_LEVELS_UDPATED, false);
  }

  public synchronized static void setHasMoreUsers(Context context, boolean hasMoreUsers)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(KEY_MORE_USERS, hasMoreUsers);
    editor.apply();
  }

  public synchronized static boolean getHasMoreUsers(Context context)
  {
    // Reads false when never set.
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getBoolean(KEY_MORE_USERS, false);
  }

  public synchronized static void setActivityFeedCacheLastUpdated(Context context, Date activityFeedCacheLastUpdated)
  {
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    if(activityFeedCacheLastUpdated == null)
    {
      // A null date is stored as 0, the same value getActivityFeedCacheLastUpdated returns when
      // nothing is stored.
      activityFeedCacheLastUpdated = new Date(0);
    }
    editor.putLong(KEY_ACTIVITY_FEED_CACHE_LAST_UPDATED, activityFeedCacheLastUpdated.getTime());
    editor.apply();
  }

  public synchronized static long getActivityFeedCacheLastUpdated(Context context)
  {
    return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE).getLong(KEY_ACTIVITY_FEED_CACHE_LAST_UPDATED, 0l);
  }
  
  public static void setUserProfileSetup(Context context, boolean isProfileSetup) 
  {
    User user = getUser(context);
    if (user != null)
    {
      user.setProfileSetup(isProfileSetup);
    }
    
    SharedPreferences settings = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // Stores the flag under the key that ContextUser.load reads, so later getUser calls reflect
    // it; the write happens even when no user is logged in.
    editor.putBoolean(ContextUser.KEY_IS_PROFILE_SETUP, isProfileSetup);
    editor.apply();
  }

  public synchronized static void setAreAssetsProxied(Context context, boolean isProxiedAssets)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(StateManager.PREFS_NAME, Context.MODE_PRIVATE).edit();
    editor.putBoolean(StateManager.ARE_ASSETS_PROXIED, isProxiedAssets);
    editor.apply();

    // Posted after apply, which has already updated the in-memory preferences, so listeners that
    // call getAreAssetsProxied see the new value.
    ProxySettingChangeEvent.post(isProxiedAssets);
  }

  public synchronized static boolean getAreAssetsProxied(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(StateManager.PREFS_NAME, Context.MODE_PRIVATE);
    // The AppInfo default applies when the flag was never stored; the session timeout getters
    // below follow the same pattern.
    return settings.getBoolean(StateManager.ARE_ASSETS_PROXIED, AppInfo.DEFAULT_ARE_ASSETS_PROXIED_VALUE);
  }

  public synchronized static void setHasSessionTimeout(Context context, boolean hasSessionTimeout)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(StateManager.PREFS_NAME, Context.MODE_PRIVATE).edit();
    editor.putBoolean(StateManager.HAS_SESSION_TIMEOUT, hasSessionTimeout);
    editor.apply();
  }


  public synchronized static boolean getHasSessionTimeout(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(StateManager.PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getBoolean(StateManager.HAS_SESSION_TIMEOUT, AppInfo.DEFAULT_HAS_SESSION_TIMEOUT_VALUE);
  }

  public synchronized static void setSessionTimeoutExpirationLimit(Context context, int sessionTimeoutExpirationLimit)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(StateManager.PREFS_NAME, Context.MODE_PRIVATE).edit();
    editor.putInt(StateManager.SESSION_TIMEOUT_EXPIRATION_LIMIT, sessionTimeoutExpirationLimit);
    editor.apply();
  }

  public synchronized static int getSessionTimeoutExpirationLimit(Context context)
  {
    SharedPreferences settings = context.getSharedPreferences(StateManager.PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getInt(StateManager.SESSION_TIMEOUT_EXPIRATION_LIMIT, AppInfo.DEFAULT_SESSION_TIMEOUT_EXPIRATION_VALUE);
  }

  private synchronized static String getAPIPrefName(Context c)
  {
    // Unlike getCurrentPrefName there is no "EMPTY" fallback, so a null id gives "null_API"
    // through string concatenation.
    return EventConfigManager.getInstance(c).getEventConfig().getId() + "_API";
  }

  private synchronized static String createSurveyQuestionKey(String questionId, String itemId)
  {
    // Example: ("q5", "i9") gives "surveyQuestionAnswered_q5_i9", while a blank itemId gives
    // "surveyQuestionAnswered_q5", so the answer is then tracked per question alone.
    String key = StateManager.KEY_SURVEY_QUESTION_ANSWERED + "_" + questionId;

    if (StringUtils.isNotBlank(itemId))
    {
      key += "_" + itemId;
    }

    return key;
  }

  private synchronized static String createSurveyKey(String surveyId, String itemId)
  {
    // Same scheme as the question key: ("s3", null) gives "surveyComplete_s3".
    String key = StateManager.KEY_SURVEY_COMPLETE + "_" + surveyId;

    if (StringUtils.isNotBlank(itemId))
    {
      key += "_" + itemId;
    }

    return key;
  }

  public static class ContextEvent extends Admin
  {
    /**
     * Key under which the selected Admin is stored as JSON in whatever editor or preferences it is
     * given; StateManager uses it only with "STATE".
     */
    public static final String KEY_CONFIG_EVENT = "Event_Config";

    protected static Admin load(SharedPreferences settings)
    {
      Admin event;
      try
      {

        // Reads "" when absent, for which Gson returns null; getSelectedEvent turns that null into
        // an empty Admin.
        event = Utils.createV2GsonParser().fromJson(settings.getString(KEY_CONFIG_EVENT, ""), new TypeToken<Admin>() {}.getType());

      }
      catch (Exception e)
      {

        // Any parse failure is logged and mapped to null, the same result as no stored event.
        DDLog.e("Problems Loading event", e);
        event = null;
      }

      return event;
    }

    protected static void clear(SharedPreferences.Editor editor)
    {
      // Putting null removes the key.
      editor.putString(KEY_CONFIG_EVENT, null);
    }

    protected static void save(SharedPreferences.Editor editor, Admin event)
    {
      String jsonAdminEvent = Utils.createV2GsonParser().toJson(event);
      editor.putString(KEY_CONFIG_EVENT, jsonAdminEvent);
    }
  }

  protected static class ContextUser extends User
  {
    /**
     * Flat per-event keys for User fields; clear, save and load must all use the same set so that
     * a saved user loads back intact.
     */
    public static final String KEY_BIO = "bio";
    private static final String KEY_USER_FIRST_NAME = "User_FirstName";
    private static final String KEY_USER_LAST_NAME = "User_LastName";
    private static final String KEY_USER_COMPANY = "User_Company";
    private static final String KEY_USER_TITLE = "User_Title";
    private static final String KEY_USER_CITY = "User_City";
    private static final String KEY_USER_PHONE = "User_Phone";
    private static final String KEY_USER_FACEBOOK_USER_ID = "User_FacebookUserId";
    private static final String KEY_USER_TWITTER_USER_NAME = "User_TwitterUserName";
    private static final String KEY_LINKED_IN_ID = "User_LinkedInId";
    private static final String KEY_USER_IS_AUTH_FACEBOOK = "User_IsAuthFacebook";
    private static final String KEY_USER_IS_AUTH_TWITTER = "User_IsAuthTwitter";
    private static final String KEY_USER_IS_AUTH_LINKEDIN = "User_IsAuthLinkedIn";
    private static final String KEY_USER_IMAGE_URL = "User_ImageUrl";
    public static final String KEY_IS_PROFILE_SETUP = "User_IsProfileSetup";
    public static final String KEY_IS_CURRENT_USER_AN_EXHIBITOR = "User_IsExhibitor";
    public static final String KEY_IS_CURRENT_USER_SCANNER = "User_IsScanner";
    public static final String KEY_IS_GUEST = "User_IsGuest";

    protected static void clear(SharedPreferences.Editor editor)
    {
      // Writes an int where save writes a String; getUserId and isLoggedIn treat this as logged
      // out.
      editor.putInt(StateManager.KEY_USER_ID, -1);
      editor.putString(StateManager.KEY_USER_NAME, null);
      editor.putString(KEY_USER_FIRST_NAME, null);
      editor.putString(KEY_USER_LAST_NAME, null);
      editor.putString(KEY_USER_COMPANY, null);
      editor.putString(KEY_USER_TITLE, null);
      editor.putString(KEY_USER_CITY, null);
      editor.putString(KEY_USER_PHONE, null);
      editor.putString(KEY_USER_FACEBOOK_USER_ID, null);
      editor.putString(KEY_USER_TWITTER_USER_NAME, null);
      editor.putString(KEY_LINKED_IN_ID, null);
      editor.putBoolean(KEY_USER_IS_AUTH_FACEBOOK, false);
      editor.putBoolean(KEY_USER_IS_AUTH_TWITTER, false);
      editor.putBoolean(KEY_USER_IS_AUTH_LINKEDIN, false);
      editor.putString(KEY_USER_IMAGE_URL, null);
      editor.putBoolean(StateManager.KEY_WANTS_MESSAGES, false);
      editor.putString(KEY_BIO, null);
      editor.putBoolean(KEY_IS_PROFILE_SETUP, false);
      editor.putBoolean(KEY_IS_CURRENT_USER_AN_EXHIBITOR, false);
      editor.putBoolean(KEY_IS_GUEST, false);
      editor.putString(KEY_USER_IDENTIFIER_ID, null);
      editor.putBoolean(KEY_IS_CURRENT_USER_SCANNER, false);
    }

    protected static void save(SharedPreferences.Editor editor, User user)
    {
      // Each field is stored under its own key, with null strings removing their keys.
      editor.putString(StateManager.KEY_USER_ID, user.getId());
      editor.putString(StateManager.KEY_USER_NAME, user.getUserName());
      editor.putString(KEY_USER_FIRST_NAME, user.getFirstName());
      editor.putString(KEY_USER_LAST_NAME, user.getLastName());
      editor.putString(KEY_USER_COMPANY, user.getCompany());
      editor.putString(KEY_USER_TITLE, user.getTitle());
      editor.putString(KEY_USER_CITY, user.getCity());
      editor.putString(KEY_USER_PHONE, user.getPhone());
      editor.putString(KEY_USER_FACEBOOK_USER_ID, user.getFacebookUserId());
      editor.putString(KEY_LINKED_IN_ID, user.getLinkedInId());
      editor.putString(KEY_USER_TWITTER_USER_NAME, user.getTwitterUserName());
      editor.putBoolean(KEY_USER_IS_AUTH_FACEBOOK, user.isOAuthConnectedToFacebook());
      editor.putBoolean(KEY_USER_IS_AUTH_TWITTER, user.isOAuthConnectedToTwitter());
      editor.putBoolean(KEY_USER_IS_AUTH_LINKEDIN, user.isOAuthConnectedToLinkedIn());
      editor.putString(KEY_USER_IMAGE_URL, user.getImageUrl());
      editor.putBoolean(StateManager.KEY_WANTS_MESSAGES, user.isAllowMessaging());
      editor.putString(KEY_BIO, user.getBio());
      editor.putBoolean(KEY_IS_PROFILE_SETUP, user.isProfileSetup());
      editor.putBoolean(KEY_IS_CURRENT_USER_AN_EXHIBITOR, user.isExhibitor());
      editor.putBoolean(KEY_IS_GUEST, user.isGuest());
      editor.putString(KEY_USER_IDENTIFIER_ID, user.getUserIdentifierId());
      editor.putBoolean(KEY_IS_CURRENT_USER_SCANNER, user.isScanner());
    }

    protected void load(SharedPreferences settings)
    {
      // Reached only through getUser after isLoggedIn has seen a non-blank String id, so this read
      // does not meet the int written by clear.
      String id = settings.getString(StateManager.KEY_USER_ID, null);
      String username = settings.getString(StateManager.KEY_USER_NAME, null);
      String firstName = settings.getString(KEY_USER_FIRST_NAME, null);
      String lastName = settings.getString(KEY_USER_LAST_NAME, null);
      String city = settings.getString(KEY_USER_CITY, null);
      String company = settings.getString(KEY_USER_COMPANY, null);
      String title = settings.getString(KEY_USER_TITLE, null);
      String phone = settings.getString(KEY_USER_PHONE, null);
      String twitterUserName = settings.getString(KEY_USER_TWITTER_USER_NAME, null);
      String facebookUid = settings.getString(KEY_USER_FACEBOOK_USER_ID, null);
      String linkedInId = settings.getString(KEY_LINKED_IN_ID, null);
      settings.getBoolean(KEY_USER_IS_AUTH_FACEBOOK, false);
      boolean authTwitter = settings.getBoolean(KEY_USER_IS_AUTH_TWITTER, false);
      boolean authLinkedIn = settings.getBoolean(KEY_USER_IS_AUTH_LINKEDIN, false);
      String userImageUrl = settings.getString(KEY_USER_IMAGE_URL, null);
      boolean wantMessages = settings.getBoolean(StateManager.KEY_WANTS_MESSAGES, false);
      String bio = settings.getString(KEY_BIO, null);
      // Defaults to true only when the key is missing entirely; after clear it reads false,
      // because clear stores false explicitly.
      boolean profileSetup = settings.getBoolean(KEY_IS_PROFILE_SETUP, true);
      boolean currentUserAnExhibitor = settings.getBoolean(KEY_IS_CURRENT_USER_AN_EXHIBITOR, false);
      boolean isGuest = settings.getBoolean(KEY_IS_GUEST, false);
      String userIdentifierId = settings.getString(KEY_USER_IDENTIFIER_ID, null);
      boolean isScanner = settings.getBoolean(KEY_IS_CURRENT_USER_SCANNER, false);

      setId(id);
      setUserName(username);
      setFirstName(firstName);
      setLastName(lastName);
      setCompany(company);
      setCity(city);
      setTitle(title);
      setPhone(phone);
      setBio(bio);
      setTwitterUserName(twitterUserName);
      setFacebookUserId(facebookUid);
      setLinkedInId(linkedInId);
      setOAuthConnectedToTwitter(authTwitter);
      setOAuthConnectedToLinkedIn(authLinkedIn);
      setImageUrl(userImageUrl);
      setAllowMessaging(wantMessages);
      setProfileSetup(profileSetup);
      setExhibitor(currentUserAnExhibitor);
      setGuest(isGuest);
      setUserIdentifierId(userIdentifierId);
      setScanner(isScanner);
    }
  }
}
