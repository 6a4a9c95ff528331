package me.welretor.events;

/**
 * Sync state of a queued server call, reported by the jobs and the lead sync service.
 */
public enum ApiSyncStatus {
    NOT_SYNCED,
    SYNCING,
    SYNC_COMPLETE,
    ERROR,
    NOTHING_TO_SYNC,
    /**
     * Posted sticky by the lead sync service, unlike the other states.
     */
    NO_NETWORK
}
