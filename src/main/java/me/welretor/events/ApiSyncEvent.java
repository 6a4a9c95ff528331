package me.welretor.events;

/**
 * Posted by the lead sync service whenever its sync state changes; the NO_NETWORK state is posted
 * sticky so a list opened later still shows it.
 */
public class ApiSyncEvent {

    /**
     * One event carries one state. A state change posts a new event.
     */
    private final ApiSyncStatus apiSyncStatus;

    public ApiSyncEvent(ApiSyncStatus apiSyncStatus) {
        this.apiSyncStatus = apiSyncStatus;
    }

    public ApiSyncStatus getApiSyncStatus() {
        return apiSyncStatus;
    }
}
