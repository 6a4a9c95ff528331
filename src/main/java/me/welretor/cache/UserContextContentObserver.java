package me.welretor.cache;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the user sync table and has the cache reload on every change. Changes are delivered on
 * the main thread, where the cache starts its loading task.
 */
public class UserContextContentObserver extends ContentObserver {

    private final UserContextCache mCache;

    public UserContextContentObserver(UserContextCache cache) {
        // The main looper makes onChange, and so onUpdate, run on the main thread, whatever thread
        // changed the table.
        super(new Handler(Looper.getMainLooper()));
        mCache = cache;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Every change triggers a reload, whatever its selfChange flag.
        mCache.onUpdate();
    }
}
