package me.welretor.model;

/**
 * The server's answer to a new favorite; a full session may put the user on its waitlist
 * instead.
 */
public class ItemFavorite {

    /**
     * False unless the server put the user on the session's waitlist.
     */
    private boolean isWaitlisted;

    public boolean isWaitlisted() {
        return isWaitlisted;
    }
}
