package me.welretor.ui.agenda.attendeescan;

/**
 * One badge scanned at a session: the attendee identifier read from the badge and when it was
 * scanned (epoch milliseconds).
 */
public class AttendeeScanViewModel {

    private final String mIdentifier;
    private final long mScannedAt;

    /**
     * Values are stored as given; nothing checks the identifier or the time.
     */
    public AttendeeScanViewModel(String identifier, long scannedAt) {
        mIdentifier = identifier;
        mScannedAt = scannedAt;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public long getScannedAt() {
        return mScannedAt;
    }
}
