/*
 * Exposes host-app services to JavaScript as the native module DDBindings, forwarding each call to
 * the injected ReactSDK. getConstants gives JS a one-time snapshot of the current event, user,
 * configuration, files directory, API root and primary color. Methods that take a callback use
 * error-first arguments: callback(null, result) on success and callback(message, null) on failure.
 * Token refresh and local queries run on GuardedAsyncTask background threads, while the others run
 * within the bridge call itself. Action-bar calls go through the optional ActionBarCallbacks.
 */
package me.welretor.reactsdk;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDReactBindingsModule extends ReactContextBaseJavaModule {

    private static final String TAG = DDReactBindingsModule.class.getSimpleName();
    private ReactApplicationContext mContext;
    private ReactSDK mReactSDK;
    /**
     * May be null; setTitle and setNavigationBarHidden check it and do nothing without it.
     */
    private ActionBarCallbacks mActionBarCallBacks;


    DDReactBindingsModule(ReactApplicationContext reactContext,
                          ReactSDK reactSDK,
                          ActionBarCallbacks actionBarCallBacks) {
        super(reactContext);
        this.mContext = reactContext;
        this.mReactSDK = reactSDK;
        this.mActionBarCallBacks = actionBarCallBacks;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, so renaming it breaks every JS caller.
        return "DDBindings";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // A failure here, such as a JSONException from the event or user lookup, skips the
        // remaining puts in this block, so the map can lack the later keys.
        try {
            // ReactUtils converts the JSONObject into a bridge map, since a JSONObject can't be
            // passed to JS as a constant.
            constants.put("currentEvent", ReactUtils.jsonToWritableMap(mReactSDK.getCurrentEvent()));
            constants.put("currentUser", ReactUtils.jsonToWritableMap(mReactSDK.getCurrentUser()));
            constants.put("configuration", mReactSDK.getConfigSetting());
            // bundleURL holds the app's private files directory as a path string, not a URL.
            constants.put("bundleURL", mContext.getFilesDir().toString());
            constants.put("apiRootURL", mReactSDK.getApiRootUrl());
            constants.put("primaryColor", mReactSDK.getPrimaryColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the block above threw and replaces any earlier apiRootURL with the root
        // plus a slash; a root of "abc" reaches JS as "abc/".
        constants.put("apiRootURL", mReactSDK.getApiRootUrl() + "/");
        return constants;
    }

    @ReactMethod
    public void requestAccessToken(Callback callback) {
        try {
            // Called synchronously; the token goes out as the second callback argument with a null
            // error.
            String accessToken = mReactSDK.requestAccessToken();
            callback.invoke(null, accessToken);
        } catch (Exception e) {
            // Only the exception message reaches JS, not the exception itself.
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void triggerDataSync(final Callback callback) {
        try {
            // The result arrives later through DataSyncCallback, so the JS callback is invoked
            // from there; a React Native callback can be invoked only once.
            mReactSDK.triggerDataSync(new ReactUtils.DataSyncCallback() {
                @Override
                public void onFinished() {
                    // The cast passes one null argument instead of a null varargs array, so JS
                    // receives a single null error.
                    callback.invoke((Object) null);
                }

                @Override
                public void onError() {
                    callback.invoke("Error while syncing data");
                }
            });
        } catch (Exception e) {
            // Reached only if starting the sync throws right away; the error text is the only
            // argument.
            callback.invoke(e.getLocalizedMessage());
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void canOpenURL(String url, Callback callback) {
        try {
            // The boolean answer is the second argument, after a null error.
            callback.invoke(null, mReactSDK.canOpenURL(url));
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void openURL(String url) {
        try {
            // Fire-and-forget: failures are only logged and JS gets no result.
            mReactSDK.openURL(url);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void refreshAccessToken(Callback callback) {
        // Runs in a GuardedAsyncTask so the refresh happens on a background thread instead of
        // inside the bridge call.
        new RefreshAccessTokenTask(mContext, mReactSDK, callback).execute();
    }

    @ReactMethod
    public void setTitle(String title) {
        try {
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.onSetTitle(title);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void setNavigationBarHidden(boolean hidden, boolean animated) {
        try {
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.onSetNavigationBarHidden(hidden);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void logUserAction(String name, ReadableMap metadata) {
        // The log methods pass the name and raw ReadableMap straight through without a try/catch,
        // so an exception from ReactSDK propagates into the bridge.
        mReactSDK.logUserAction(name, metadata);
    }

    @ReactMethod
    public void logCardView(String name, ReadableMap metadata) {
        mReactSDK.logCardView(name, metadata);
    }

    @ReactMethod
    public void logCheckpoint(String name, ReadableMap metadata) {
        mReactSDK.logCheckpoint(name, metadata);
    }

    @ReactMethod
    public void logPageView(String name, ReadableMap metadata) {
        mReactSDK.logPageView(name, metadata);
    }

    @ReactMethod
    public void logState(String name, ReadableMap metadata) {
        mReactSDK.logState(name, metadata);
    }

    @ReactMethod
    public void queryLocal(final String tableName, ReadableArray columnsToFetch, final String whereClause, ReadableArray whereArgs, final String sortOrder, final int offset, final int limit, final Callback callback) {
        // Both arrays are converted before the background task starts; a null array becomes an
        // empty one.
        final String[] columnsToFetchArray = readableArrayToArray(columnsToFetch);
        final String[] whereArgsArray = readableArrayToArray(whereArgs);
        // The query runs on a background thread, and the rows reach JS as the JSONArray's
        // toString() text, which JS must parse.
        new GuardedAsyncTask<Void, Void>(mContext) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {
                try {
                    JSONArray response = mReactSDK.queryLocal(tableName, columnsToFetchArray, whereClause,
                            whereArgsArray, sortOrder, offset, limit);
                    callback.invoke(null, response.toString());
                } catch (Exception e) {
                    callback.invoke(e.getMessage(), null);
                }
            }
        }.execute();
    }

    /**
     * Recursively copies a JSONObject into a bridge WritableMap, descending into nested objects
     * and arrays through toList; a value of any type not matched below is left out of the map.
     */
    private static WritableMap toMap(JSONObject object) throws JSONException {
        WritableMap map = new WritableNativeMap();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof JSONArray) {
                WritableArray nestedArray = toList((JSONArray) value);
                map.putArray(key, (WritableArray) nestedArray);
            } else if (value instanceof JSONObject) {
                WritableMap nestedMap = toMap((JSONObject) value);
                map.putMap(key, (WritableMap) nestedMap);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            }
        }
        return map;
    }

    /**
     * Array counterpart of toMap that keeps element order; elements of unmatched types are not
     * pushed.
     */
    private static WritableArray toList(JSONArray array) throws JSONException {
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                WritableArray nestedArray = toList((JSONArray) value);
                writableArray.pushArray((WritableArray) nestedArray);
            } else if (value instanceof JSONObject) {
                WritableMap nestedMap = toMap((JSONObject) value);
                writableArray.pushMap((WritableMap) nestedMap);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            }
        }
        return writableArray;
    }

    private String[] readableArrayToArray(ReadableArray readableArray) {
        String[] stringArray;
        // Null input yields an empty array rather than null; otherwise the result has the input's
        // length.
        if (readableArray == null) {
            stringArray = new String[0];
        } else {
            stringArray = new String[readableArray.size()];
            for (int i = 0; i < readableArray.size(); i++) {
                stringArray[i] = readableArray.getString(i);
            }
        }
        return stringArray;
    }

    /**
     * Static, so it holds no reference to the module; it keeps only the SDK and callback given at
     * construction.
     */
    private static class RefreshAccessTokenTask extends GuardedAsyncTask<Void, Void> {
        private ReactSDK mReactSDK;
        private Callback mCallback;

        RefreshAccessTokenTask(ReactContext reactContext, ReactSDK reactSDK, Callback callback) {
            super(reactContext);
            this.mReactSDK = reactSDK;
            this.mCallback = callback;
        }

        @Override
        protected void doInBackgroundGuarded(Void... voids) {
            try {
                final String token = mReactSDK.refreshAccessToken();
                mCallback.invoke(null, token);
            } catch (Exception e) {
                mCallback.invoke(e.getMessage(), null);
            }
        }
    }
}
