package me.welretor.cache;

/**
 * Told on the main thread each time the user context cache has been reloaded.
 */
public interface UserContextCacheListener {

    /**
     * Runs on the main thread, so it may touch views directly.
     */
    void userContextCacheUpdated();
}
