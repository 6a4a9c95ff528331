package me.welretor.reactsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This class makes it easier for, the react fragment itself, to be able to get notified when the bundle that is to be
 * loaded is downloaded without having to worry about the communication. The only element clients need to take care of
 * when using this is to remember to call removeListener on this when it's not needed anymore.
 * <p>
 * Clients can either call:
 * a) addListener(...) which will throw an illegal argument exception if the "ticket" for the download is not found
 * <p>
 * OR
 * <p>
 * b) safelyAddListener(...) which will return quietly
 */
public enum ReactModuleDownloader {
    /**
     * Process-wide singleton. Its Handler binds to the looper of the thread that first touches
     * INST, and listener results are posted there.
     */
    INST;

    /**
     * Internal class representing the download
     */
    private static class Ticket {
        /**
         * A new random id per ticket, so several tickets can share a url.
         */
        String uuid = UUID.randomUUID().toString();
        @DDReactDownloadService.StatusValue
        String status = DDReactDownloadService.STATUS_DOWNLOADING;
        String url;
        ReactModuleDownloadListener listener;

        public Ticket(String url) {
            this.url = url;
        }
    }

    private IntentFilter mFilter;
    /**
     * Maps each url to the ticket that started its download. Later tickets for the same url are
     * stored only in mTicketIdToTicket.
     */
    private Map<String, String> mModuleUrlToTicketIds = new HashMap<>();
    private Map<String, Ticket> mTicketIdToTicket = new HashMap<>();
    private Handler mHandler = new Handler();


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra(DDReactDownloadService.STATUS);
            String urlDownloaded = intent.getStringExtra(DDReactDownloadService.URL_TO_DOWNLOAD);

            // Every ticket whose url matches gets the new status. Each one is delivered only if it
            // has a listener by the time the post runs.
            if (!mModuleUrlToTicketIds.containsKey(urlDownloaded)) {
                Log.d("DD", "Url is not recognized and will be ignored");
            } else {
                for (Ticket ticket : mTicketIdToTicket.values()) {
                    if (urlDownloaded.equals(ticket.url)) {
                        ticket.status = status;
                        sendResultToListener(ticket);
                    }
                }
            }
        }
    };


    /**
     * This method takes care of downloading the module if it isn't already and returns the ticket ID associated with the
     * the download request. Clients would then use this Id to query for the status of the download
     */
    public String downloadModule(Context context, String moduleUrl) {
        if (TextUtils.isEmpty(moduleUrl)) {
            throw new IllegalArgumentException("Module url isn't valid");
        }

        String ticketId;
        // A repeat request schedules no second download. The new ticket copies the current status,
        // so a finished download is reported as soon as a listener is added.
        if (mModuleUrlToTicketIds.containsKey(moduleUrl)) {
            String uuid = mModuleUrlToTicketIds.get(moduleUrl);
            Ticket ticket = new Ticket(moduleUrl);
            ticket.status = mTicketIdToTicket.get(uuid).status;
            mTicketIdToTicket.put(ticket.uuid, ticket);
            // we have already asked to download it so we just send back the result when it reports done
            ticketId = ticket.uuid;
        } else {
            Ticket ticket = new Ticket(moduleUrl);
            mModuleUrlToTicketIds.put(moduleUrl, ticket.uuid);
            mTicketIdToTicket.put(ticket.uuid, ticket);

            // The receiver is registered only once, with the context of the first download.
            if (mFilter == null) {
                mFilter = new IntentFilter(DDReactDownloadService.ACTION);
                LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, mFilter);
            }
            DDReactDownloadService.scheduleDownload(context, moduleUrl);
            ticketId = ticket.uuid;
        }

        return ticketId;
    }

    public void addListener(ReactModuleDownloadListener downloadListener, String ticketId) {
        Ticket ticket = mTicketIdToTicket.get(ticketId);

        if (ticket == null) {
            throw new IllegalArgumentException("Cannot add listener for unknown ticket");
        } else {
            addListenerToTicket(ticket, downloadListener);
        }
    }

    public void removeListener(String ticketId) {
        Ticket ticket = mTicketIdToTicket.get(ticketId);

        if (ticket == null) {
            throw new IllegalArgumentException("Cannot listener for unknown ticket");
        } else {
            // only the listener is dropped; the ticket stays mapped to its url
            ticket.listener = null;
        }
    }

    public void safelyAddListener(ReactModuleDownloadListener downloadListener, String ticketId) {
        Ticket ticket = mTicketIdToTicket.get(ticketId);
        if (ticket != null) {
            addListenerToTicket(ticket, downloadListener);
        }
    }

    private void sendResultToListener(final Ticket ticket) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A ticket is delivered at most once. After that, both the ticket and its url
                // mapping are removed, so a later request for that url downloads again.
                if (ticket != null && ticket.listener != null) {
                    ticket.listener.onModuleDownloaded(ticket.status);
                    mModuleUrlToTicketIds.remove(ticket.url);
                    mTicketIdToTicket.remove(ticket.uuid);
                    ticket.listener = null;
                }
            }
        });
    }

    private void addListenerToTicket(final Ticket ticket, final ReactModuleDownloadListener downloadListener) {
        ticket.listener = downloadListener;
        // When the status is already final, the result is posted right away instead of waiting for
        // a broadcast.
        if (!ticket.status.equals(DDReactDownloadService.STATUS_DOWNLOADING)) {
            sendResultToListener(ticket);
        }
    }

    public interface ReactModuleDownloadListener {
        void onModuleDownloaded(@DDReactDownloadService.StatusValue String status);
    }
}
