/*
 * Uploads unsynced leads to the server one at a time on a JobIntentService worker. executeNext
 * takes the earliest-due lead from LeadTaskQueueHelper, waits for its retry stamp if needed, marks
 * the lead as syncing and starts a LeadTask. The LeadTask calls back onSuccess or onTaskFailed,
 * and these write the outcome to the database. The isRunning flag, shared by these paths, keeps a
 * second task from starting. A no-network failure leaves the restart to
 * NetworkConnectivityManager, while other server errors push the lead back with a growing delay.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.Lead;
import me.welretor.util.DDLog;

public class CacheBoundService extends JobIntentService implements TaskCallback {

    private static final int JOB_ID = R.id.job_id_cache_bound_service;

    private static final long ONE_MIN = 60 * 1000;
    public static final int HANDLER_KEY = 102;
    private LeadTaskQueueHelper leadTaskQueue;
    /**
     * True while a LeadTask is in flight or while the service waits for the network; executeNext
     * returns at once while it is set.
     */
    private boolean isRunning;
    private NetworkConnectivityManager connectivityManager;
    private Handler handler;

    private boolean isSleeping = false;
    private static final String TAG = "CacheBoundService";

    public boolean isSleeping() {
        return isSleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.isSleeping = sleeping;
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, CacheBoundService.class, R.id.job_id_cache_bound_service, work);
    }

    @Override
    public void onSuccess(Object result, Object original) {
        // The first element of the result list is the saved lead; it gets the local temp id
        // because remove finds the offline row by temp id.
        Lead lead = (Lead) (original);
        Lead afterPost = (Lead) ((List) (result)).get(0);
        afterPost.setSynced(true);
        afterPost.setTempId(lead.getTempId());
        updateLeadInDb(afterPost, true);
        leadTaskQueue.remove(afterPost);   // trackign it via tempId to modify the local copy
        isRunning = false;
    }

    /**
     * Right now Cache Async task detects the exceptions, However glossing over for No internet exception
     * If it dint complete, should we increment the Retries timer
     */
    @Override
    public void onTaskFailed(Exception e, Object original) {
        Lead lead = (Lead) (original);
        // Exceptions of other types leave the lead and isRunning unchanged.
        if (e instanceof ResponseException) {
            // Error code 1000 is handled as no network: isRunning stays true so no further task
            // starts here, and the network monitor, not this method, triggers the next run.
            if (((ResponseException) e).getErrorCode() == 1000) {
                isRunning = true;
                startMonitoringNetwork();
                EventBus.getDefault().postSticky(new ApiSyncEvent(ApiSyncStatus.NO_NETWORK));

                lead.setSynced(false);
                lead.setSyncing(false);

                updateLeadInDb(lead, false);

            } else {
                isRunning = false;
                // The next try is now plus the back-off for the new count, e.g. a third failure
                // waits 2^3 = 8 minutes.
                lead.setNumberOFRetries(lead.getNumberOFRetries() + 1);
                long nextTryTIme = System.currentTimeMillis() + gettryNextTime(lead.getNumberOFRetries());
                lead.setTryNextStamp(nextTryTIme);
                lead.setSynced(false);
                lead.setSyncing(false);
                updateLeadInDb(lead, true);
            }
        }

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        leadTaskQueue = WelreTorApplication.getInstance().provideLeadTaskQueue();
        connectivityManager = WelreTorApplication.getInstance().getConnectivityManager();
        executeNext();
    }

    private void executeNext() {
        if (!StateManager.isLoggedIn(WelreTorApplication.getInstance()))
            return;

        if (isRunning) // no need to post to the queue if it is already runnign
            return;
        Lead next;
        // syncLead sets isRunning, so the loop ends after one lead is handed to a task unless that
        // task's callback has already cleared the flag.
        for (next = leadTaskQueue.peek(); next != null && !isRunning; next = leadTaskQueue.peek()) {
            if (next.getTryNextStamp() <= System.currentTimeMillis()) {
                syncLead(next);
            } else {
                // intetnionaly putting service on sleep
                try {
                    isSleeping = true;
                    // Blocks the worker until the stamp, then syncs this lead without re-reading
                    // the queue.
                    Thread.sleep(next.getTryNextStamp() - System.currentTimeMillis());
                    syncLead(next);
                } catch (InterruptedException e) {
                    isSleeping = false;
                    DDLog.e(TAG, e.getLocalizedMessage(), e);
                    // if interupted, call sync lead right away, it might fail, we will capture there in [onTaskFailed]
                    syncLead(next);
                }
            }
        }

        // next is null only when the queue ran empty, not when a started task ended the loop.
        if (next == null) {
            EventBus.getDefault().post(new ApiSyncEvent(ApiSyncStatus.NOTHING_TO_SYNC));
        }

    }

    private void syncLead(Lead lead) {
        EventBus.getDefault().post(new ApiSyncEvent(ApiSyncStatus.SYNCING));
        // Removes any sticky ApiSyncEvent, such as a NO_NETWORK status left by an earlier failure.
        EventBus.getDefault().removeStickyEvent(ApiSyncEvent.class);
        LeadTask task = new LeadTask(lead);

        lead.setSynced(false);
        // Marked as syncing so that, once the update is stored, peek skips this lead.
        lead.setSyncing(true);

        // The task's outcome starts the next run; starting one here retried the lead in a loop
        // while offline.
        updateLeadInDb(lead, false);

        isRunning = true;
        task.execute(this);
    }

    private long gettryNextTime(int retries) {
        // Delay in milliseconds: 1 retry gives 2 minutes, 5 gives 32, and anything above 5 gives
        // 30 minutes.
        if (retries > 5) {
            // since effective time for cycle is zero, we will end up doing same back offs bit
            // it is good for now
            return (long) (ONE_MIN * 30);
        }
        return (long) (ONE_MIN * Math.pow(2, retries));
    }

    private void startMonitoringNetwork() {
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Once connected, the handler unregisters itself, which stops the manager
                    // listening if no other handler remains; the manager itself re-enqueues this
                    // service.
                    if (msg.what == HANDLER_KEY) {
                        if (connectivityManager.getNetworkState() == NetworkConnectivityManager.State.CONNECTED) {
                            connectivityManager.unregisterHandler(handler);
                            DDLog.i("Offline", "network connected");
                        }
                        return true;
                    }
                    return false;
                }
            });
            connectivityManager.registerHandler(handler, HANDLER_KEY);
            connectivityManager.startListening(WelreTorApplication.getInstance());
        } else {
            connectivityManager.registerHandler(handler, HANDLER_KEY);
            connectivityManager.startListening(WelreTorApplication.getInstance());
        }
    }

    private void updateLeadInDb(Lead lead, boolean shouldSync) {
        LeadContentProviderAction action = new LeadContentProviderAction(this, LeadContentProviderAction.LeadContentProviderActionOperations.UPDATE);
        action.setShouldSync(shouldSync);
        action.execute(lead);
    }
}
