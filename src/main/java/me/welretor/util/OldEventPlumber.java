/*
 * Clears what an old event left behind in two stages. clean() cancels all queued network requests,
 * removes the app's shown notifications, asks AgendaAlarmService to cancel agenda alarms, cancels
 * cache tasks and clears channel state. The constructor registers the instance with EventBus, so
 * when the alarm service later posts AgendaAlarmCanceledEvent, onEvent starts the file and
 * database cleanup on a new thread. When that thread finishes, it calls the listener and
 * unregisters, so each instance cleans the database at most once.
 */
package me.welretor.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.offlinefile.DownloadedFileCleaner;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.dao.DDProvider;
import me.welretor.events.AgendaAlarmEvents;

public class OldEventPlumber {
    private static final String TAG = LogUtils.getTag(OldEventPlumber.class);

    public interface EventCleanerListener {
        public void onCleaningComplete();
    }

    @Inject
    EventQueueManager mEventQueueManager;
    @Inject
    CacheManager mCacheManager;
    @Inject
    DDSquidDatabase mDDSquidDatabase;

    private Context mContext;
    private EventCleanerListener mEventCleanerListener;
    /**
     * Set on the first cancel event and never reset. Repeat events are ignored, and the background
     * thread runs only while this flag is true.
     */
    private boolean isCleaningDb;

    public OldEventPlumber(@NonNull Context context, EventCleanerListener eventCleanerListener) {
        this.mEventCleanerListener = eventCleanerListener;
        // The application context is kept because the instance lives until the background cleanup
        // ends. The cast below only works if that context is WelreTorApplication.
        this.mContext = context.getApplicationContext();
        ((WelreTorApplication)mContext).appComponent().inject(this);
        // Registering in the constructor means the cancel event can only be received if it is
        // posted after construction.
        EventBus.getDefault().register(this);
    }

    /**
     * The agenda cancel request queued here is what leads to the AgendaAlarmCanceledEvent that
     * starts the database stage.
     */
    public void clean() {
        cancelPendingNetworkRequests();
        cancelNotificationFromOldEvent();
		cancelPendingAgendaNotifications();
        cancelPendingCacheTask();
        removeChannelStates();
    }

    /**
     * Clearing the listener stops onCleaningComplete from being called, but the database cleanup
     * itself still runs.
     */
    public void removeListener(){
        mEventCleanerListener = null;
    }

    public void onEvent(AgendaAlarmEvents.AgendaAlarmCanceledEvent agendaAlarmCanceledEvent) {
        //Clean Old DB once the Agenda notification service is done canceling alarms and notifications
        if (!isCleaningDb) { //onEvent might be called multiple times
            isCleaningDb = true;
            cleanOldDB();
        }
    }

    private void removeChannelStates() {
        ChannelStateManager.clearChannelState(mContext);
    }

    private void cancelNotificationFromOldEvent() {
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void cancelPendingAgendaNotifications() {
        Intent intent = AgendaAlarmService.createIntent(mContext, "CANCEL");
        AgendaAlarmService.enqueueWork(mContext, intent);
    }

    private void cancelPendingNetworkRequests() {
        // The filter accepts every request, so nothing queued for the old event is left to finish.
        mEventQueueManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true; // Will cancel all requests
            }
        });
    }

    private void cancelPendingCacheTask() {
        mCacheManager.cancelAllTask();
    }

    /**
     * Runs on a background thread. Downloads are cancelled and deleted, and the provider rows and
     * database cleared, before the listener is told the cleaning is complete.
     * Any exception is logged, and stop() always runs so the EventBus registration is released.
     */
    private void cleanOldDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isCleaningDb) {
                        DownloadedFileCleaner downloadedFileCleaner = new DownloadedFileCleaner(mContext);
                        downloadedFileCleaner.cancelAllPendingDownloads();
                        downloadedFileCleaner.deleteAllDownloadedFiles();
                        mContext.getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
                        mDDSquidDatabase.clearDatabase();
                        if (mEventCleanerListener != null) {
                            mEventCleanerListener.onCleaningComplete();
                        }
                    }
                } catch (Exception ex) {
                    DDLog.e(TAG, ex.getMessage(), ex);
                } finally {
                    stop();
                }
            }
        }).start();
    }

    private void stop() {
        EventBus.getDefault().unregister(this);
        removeListener();
    }
}
