/*
 * Contract the DDBindings native module calls for tokens, the current event and user,
 * configuration, data sync, analytics logging, local queries and URL handling. The bridge calls
 * the methods that declare checked exceptions inside try blocks, and then either reports the
 * failure to JS or logs it.
 */
package me.welretor.reactsdk;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ReactSDK {
    String requestAccessToken();

    String refreshAccessToken() throws Exception;

    JSONObject getCurrentEvent() throws JSONException;

    JSONObject getCurrentUser() throws JSONException;

    String getConfigSetting();

    /**
     * The result arrives through the callback: the bridge turns onFinished into a null error and
     * onError into an error string.
     */
    void triggerDataSync(ReactUtils.DataSyncCallback dataSyncCallback);

    void logUserAction(String name, ReadableMap metadata);

    void logCardView(String name, ReadableMap metadata);

    void logCheckpoint(String name, ReadableMap metadata);

    void logPageView(String name, ReadableMap metadata);

    void logState(String name, ReadableMap metadata);

    /**
     * offset and limit come straight from JS, and the returned array is sent back as its
     * toString() text.
     */
    JSONArray queryLocal(String tableName, String[] columnsToFetch, String whereClause, String[] whereArgs, String sortOrder, int offset, int limit) throws Exception;

    boolean canOpenURL(String url) throws Exception;

    void openURL(String url) throws Exception;

    String getApiRootUrl();

    String getPrimaryColor();
}
