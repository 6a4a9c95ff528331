package me.welretor.cache.service;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.dao.ChannelBlockedUserDAO;
import me.welretor.db.dao.MessageDAO;
import me.welretor.db.dao.RoomDAO;

/**
 * A CacheManager task that stores a list of models, of type T, through the DAO for their table.
 * A missing list (the request returned no value) stores nothing and counts as failed.
 */
public class ListCacheCallable<T> implements Callable<Boolean> {

    /**
     * The DAOs share no type, so each constructor wraps its DAO's cacheAll in one of these.
     */
    private interface Cacher {
        /**
         * Declared to throw so that the RoomDAO and ChannelBlockedUserDAO calls compile.
         * CacheManager.addTask counts a throw as a failed task.
         */
        void cacheAll(Context context) throws Exception;
    }

    /**
     * This is the same list the cacher holds. It is kept untyped only for the null check in call.
     */
    private final List<?> mList;
    private final Cacher mCacher;

    public ListCacheCallable(final RoomDAO dao, final List<Room> rooms) {
        this(rooms, new Cacher() {
            @Override
            public void cacheAll(Context context) throws Exception {
                dao.cacheAll(context, rooms);
            }
        });
    }

    public ListCacheCallable(final MessageDAO dao, final List<Message> messages) {
        this(messages, new Cacher() {
            @Override
            public void cacheAll(Context context) {
                dao.cacheAll(context, messages);
            }
        });
    }

    public ListCacheCallable(final ChannelBlockedUserDAO dao, final List<ChannelBlockedUser> blockedUsers) {
        this(blockedUsers, new Cacher() {
            @Override
            public void cacheAll(Context context) throws Exception {
                dao.cacheAll(context, blockedUsers);
            }
        });
    }

    private ListCacheCallable(List<?> list, Cacher cacher) {
        mList = list;
        mCacher = cacher;
    }

    @Override
    public Boolean call() throws Exception {
        if (mList == null) {
            return false;
        }
        // This runs on the CacheManager thread with the application context. An empty list stores
        // nothing and still counts as success.
        mCacher.cacheAll(WelreTorApplication.getInstance());
        return true;
    }
}
