// Stand-in for Twitter Kit, a sign-in service that cannot be had here: it keeps the kit's
// configuration and session, signs requests for real, and its sign-in always fails.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    /**
     * Kept in memory only, unlike Twitter Kit, which persists sessions.
     */
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
