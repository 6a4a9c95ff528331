package me.welretor.api;

/**
 * Remembers the back-off the server asks for per endpoint (the X-DDAPI-Backoff header), so
 * screens that poll wait until the endpoint may be called again.
 */
public interface ApiDoNotCallManager {

    /**
     * Told once for each canCallAPi call that returned false, on the main thread, when that wait
     * is over. The listener then asks canCallAPi again.
     */
    interface CanCallListener {
        void onSafeToCall();
    }

    /**
     * @param key         the endpoint path, e.g. "polls/12"
     * @param backOffTime seconds the endpoint should not be called
     */
    void addDoNotCall(String key, long backOffTime);

    /**
     * @return milliseconds until the endpoint may be called again, 0 when it may now
     */
    long getDoNotCallTimeLeft(String key);

    /**
     * @return true when the endpoint may be called now; otherwise false, and the listener is told
     * on the main thread once the back-off is over
     */
    boolean canCallAPi(String key, CanCallListener listener);
}
