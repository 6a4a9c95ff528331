package me.welretor.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.UUID;

import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * While starting a new session, we need to do some operation in a sequence. To provide this functionality, this class is created
 * which is used for starting, ending the session and providing context to metrics which has a custom sessionId type.
 */
public class MetricSessionHandler {

    /**
     * Lazily created on first getInstance call; the instance keeps the first context it was given,
     * so later contexts are ignored.
     */
    private static MetricSessionHandler mInstance;
    private final Context mContext;

    private final PersistentMetricSession mPersistentMetricSession;

    private static final String TAG = LogUtils.getTag(MetricSessionHandler.class);

    /**
     * Starts true so the first onAppReturnedToForeground after process start opens a session.
     */
    private boolean isAppInBackground = true;
    /**
     * Reset whenever the app returns to the foreground; endSession sends this value as the "Start"
     * metadata of the end metric.
     */
    private long mSessionStartTimeStamp = System.currentTimeMillis();
    /**
     * Guards start/end pairing: startSession only acts when false and endSession only acts when
     * true, so repeated calls of either are logged and dropped.
     */
    private boolean isStartSessionCalled;

    private MetricSessionHandler(Context context) {
        //Holding an activity context in a singleton leaks it. So we take the application context instead
        mContext = context.getApplicationContext();
        // The raw context is passed here; PersistentMetricSession uses it only to open its
        // preferences and does not keep it.
        mPersistentMetricSession = new PersistentMetricSession(context);
    }

    /**
     * Not synchronized, so two threads calling this at the same time on first use could each build
     * an instance.
     */
    public static MetricSessionHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MetricSessionHandler(context);
        }

        return mInstance;
    }


    /**
     * Starts a new session when the app comes back from the background and records the time
     * the session started. Does nothing if the app is already in the foreground.
     */
    public void onAppReturnedToForeground() {
        // Only a background-to-foreground transition starts a session; repeated foreground
        // callbacks are ignored.
        if (isAppInBackground) {
            // startSession runs before the timestamp update, so its start metric is built while
            // the old timestamp is still stored.
            startSession();
            DDLog.d(TAG, "App in foreground.Start session called");
            //Update the foreground time
            mSessionStartTimeStamp = System.currentTimeMillis();
            isAppInBackground = false;

            // We are logged in, do call initial request
            if (StateManager.isLoggedIn(mContext)) {
                // Calling startup fetch as we have just come in foreground
                Utils.fetchStartUpData();
            }
        }
    }

    /**
     * No background check here, so a second call only logs the "before start session" error from
     * endSession.
     */
    public void onAppInBackGround() {
        endSession(true);
        DDLog.d(TAG, "App in background. End session called ");
        // Set after endSession so the next foreground callback starts a fresh session.
        isAppInBackground = true;
    }


    /**
     * Ends the current running session by tracking a session end metric
     * carrying the time the session started.
     *
     * @param forceSync isForced sync or not
     */
    public void endSession(boolean forceSync) {
        // Without a matching startSession, no end metric is sent.
        if (isStartSessionCalled) {
            Metric sessionEndMetric = MetricBuilder.create()
                    .setMetricType("session")
                    .setIdentifier("end")
                    .addMetadata("Start", mSessionStartTimeStamp)
                    .build();

            if (forceSync) {
                sessionEndMetric.trackForceSync(mContext);
            } else {
                sessionEndMetric.track();
            }
            // Cleared only after tracking, so the next startSession is allowed.
            isStartSessionCalled = false;
        } else {
            DDLog.e(TAG, "End session is called before start session. Not registering");
        }


    }

    /**
     * Starts a new session, clearing the previously stored session, and tracks a session start metric
     */
    public void startSession() {
        // A second start without an end is refused, so the stored session is not wiped while a
        // session is still open.
        if (!isStartSessionCalled) {
            //Start a new session on app start always
            mPersistentMetricSession.clearPreviousSession();
            MetricBuilder.create()
                    .setIdentifier("start")
                    .setMetricType("session")
                    .track();
            isStartSessionCalled = true;
        } else {
            DDLog.e(TAG, "Start session is called before end session. Not registering");
        }
    }

    /**
     * Provides the session context (session id and next event id) for a metric
     */
    protected Session getContextSessionForMetric() {
        // Each call advances the stored event id by one, so it should be called once per metric.
        return mPersistentMetricSession.getExistingSession();
    }


    /**
     * Serializable value holding a session id and the event number within that session.
     */
    static protected class Session implements Serializable {
        String sessionId;
        int eventId;

        protected Session(String sessionId, int eventId) {
          this.sessionId = sessionId;
          this.eventId = eventId;
        }

        @Override
        public String toString() {
            return "Session{" +
                    "sessionId='" + sessionId + '\'' +
                    ", eventId=" + eventId +
                    '}';
        }
    }

    /**
     * Stores the current session information in shared preferences,
     * so that it is still accessible after a process kill
     */
    private static class PersistentMetricSession {
        private static final String METRIC_SHARED_PREF = "metric_storage";
        public static final  String METRIC_SESSION_ID = "metric_session_id";
        public static final  String METRIC_SESSION_EVENT_ID = "metric_session_event_id";

        private SharedPreferences mMetricSessionSharedPref;

        protected PersistentMetricSession(Context context) {
                mMetricSessionSharedPref =
                        context.getSharedPreferences(METRIC_SHARED_PREF, Context.MODE_PRIVATE);
        }

        /**
         * Returns event id 1; the next getExistingSession call then returns 2.
         */
        private synchronized Session getNewSession() {
            // Reuses the editor returned by clearPreviousSession; that editor already applied its
            // clear, so the puts below are committed by the second apply.
            SharedPreferences.Editor editor = clearPreviousSession();
            String newSessionId = UUID.randomUUID().toString();

            editor.putString(METRIC_SESSION_ID, newSessionId);
            editor.putInt(METRIC_SESSION_EVENT_ID, 1);
            // apply writes asynchronously, but later reads in this process see the new values
            // straight away.
            editor.apply();

            return new Session(newSessionId, 1);

        }

        @NonNull
        protected synchronized SharedPreferences.Editor clearPreviousSession() {
            SharedPreferences.Editor editor = mMetricSessionSharedPref.edit();
            editor.clear();

            editor.apply();
            return editor;
        }

        /**
         * Synchronized so two metrics cannot read the same event id and both store the same
         * increment.
         */
        protected synchronized Session getExistingSession() {
            SharedPreferences.Editor editor = mMetricSessionSharedPref.edit();
            String sessionId = mMetricSessionSharedPref.getString(METRIC_SESSION_ID, null);

            // A missing or blank id, for example after clearPreviousSession, starts a new session
            // with event id 1 instead of failing.
            if (StringUtils.isBlank(sessionId)) {
                DDLog.e(TAG, "Session id is null for some reason. Start a new session");
                return getNewSession();
            } else {
                // Defaults to 1 if only the id was stored, giving event id 2 after the increment.
                int eventId = mMetricSessionSharedPref.getInt(METRIC_SESSION_EVENT_ID, 1);
                //Good, we have found the session id
                //Increment the eventId
                eventId  = eventId + 1;
                // Example: a stored 4 is written back as 5 and returned as 5, so ids rise by one
                // per call within a session.
                editor.putInt(METRIC_SESSION_EVENT_ID, eventId);
                editor.apply();
                return new Session(sessionId, eventId);
            }
        }
    }
}
