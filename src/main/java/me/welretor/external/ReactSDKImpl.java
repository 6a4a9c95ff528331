/*
 * Gives a React Native layer access to the app's native services: stored and refreshed access
 * tokens, paged reads from a local content provider, in-app route navigation, the current user,
 * event and configuration, analytics metrics and a data sync trigger. The constructor must finish
 * before any method is called, since it injects serviceInfo and builds the base content URI that
 * queryLocal extends. Results sent to React are either JSON built by serializing model objects
 * with the shared Gson parser, or JSONArrays built row by row from a Cursor.
 */
package me.welretor.external;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.WorkerThread;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityTokenRefresher;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Configuration;
import me.welretor.model.Route;
import me.welretor.model.User;
import me.welretor.reactsdk.ReactSDK;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.reactsdk.model.ReactCurrentEvent;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.DDLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactSDKImpl implements ReactSDK{

    /**
     * Set to the application context, so the instance keeps no reference to the Activity or
     * service that created it; every resolver, resource, state and intent call goes through it.
     */
    private Context mContext;
    private Gson mGson;
    /**
     * Package-private rather than private so ReactSDKImpl_MembersInjector in the same package can
     * assign it; it stays null until the inject call in the constructor returns.
     */
    @Inject
    ServiceInfo serviceInfo;

    private final Uri contentUri;

    public ReactSDKImpl(Context context){
        // The application context is also what gets cast to WelreTorApplication on the next line
        // to reach the component that injects serviceInfo, so it must come first.
        mContext = context.getApplicationContext();
        ((WelreTorApplication) mContext).appComponent().inject(this);
        mGson = Utils.createGsonParser();
        String contentAuthority = mContext.getResources().getString(R.string.provider_authority);
        contentUri = Uri.parse("content://" + contentAuthority).buildUpon().appendPath("react_query_local").build();
    }


    /**
     * Returns the access token held in the stored identity credentials.
     */
    @Override
    public String requestAccessToken() {
        IdentityCredentialStore identityCredentialStore = new SharedPrefIdentityCrendentialStore(mContext);
        DDLog.d("DD", "returning stored access token");
        return identityCredentialStore.get().getAccessToken();
    }

    @Override
    public String refreshAccessToken() {
        // Each call builds a fresh store over the same shared preferences, so the refresher and
        // the final read see the same stored credentials.
        IdentityCredentialStore credentialStore = new SharedPrefIdentityCrendentialStore(mContext);
        IdentityTokenRefresher refresher = new IdentityTokenRefresher(credentialStore, serviceInfo);
        // The token is read back from the store after refreshToken returns rather than taken from
        // the refresher, so the result is whatever the store holds at that point.
        refresher.refreshToken();
        return credentialStore.get().getAccessToken();
    }

    /**
     * Runs the provider query on the calling thread, hence the worker thread marker; returns null
     * when the resolver gives no cursor, and an empty array when the cursor has no rows.
     */
    @Override
    @WorkerThread
    public JSONArray queryLocal(String tableName, String[] columns, String where, String[] whereArgs, String sortBy, int offset, int limit) throws Exception{
        // The table name travels as the Table query parameter on the shared react_query_local URI
        // rather than as a path segment.
        Uri newUri = contentUri.buildUpon().appendQueryParameter("Table", tableName).build();
        // Paging rides in the sort-order argument: with sortBy "name", limit 20 and offset 40 the
        // provider receives "name LIMIT 20 OFFSET 40".
        Cursor cursor = mContext.getContentResolver().query(newUri, columns, where, whereArgs, sortBy + " LIMIT " + limit + " OFFSET " + offset);
        JSONArray jsonArray = null;
        if(cursor != null){
            jsonArray = new JSONArray();
            try{
                while(cursor.moveToNext()){
                    JSONObject jsonObject = getJsonObjectFromCursor(cursor);
                    jsonArray.put(jsonObject);
                }
            }finally{
                // Closing in finally releases the cursor even when building a row throws
                // JSONException partway through; that exception then reaches the caller.
                cursor.close();
            }
        }
        return jsonArray;
    }

    @Override
    public boolean canOpenURL(String url) throws Exception {
        // Any URL that the route helper maps to the ERROR route type is reported as not openable.
        Route routeModel =  RouteHelper.getRouteModelFromRoute(url);
        return routeModel.getType() != Route.RouteType.ERROR;
    }

    @Override
    public void openURL(String url) throws Exception {
        // URLs that fail canOpenURL are ignored without an error or exception.
        if(canOpenURL(url)){
            Intent intent = RouteHelper.getIntentFromRoute(url,mContext, null);
            // NEW_TASK is required because the activity is started from the application context
            // rather than an Activity; setFlags replaces any flags the route helper put on the
            // intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent);
        }
    }

    @Override
    public JSONObject getCurrentUser() throws JSONException {
        User user = StateManager.getUser(mContext);
        WebUser webUser = new WebUser(user);
        // Serializes through Gson and parses the string back into a JSONObject, so the result
        // holds only what Gson writes for WebUser.
        return new JSONObject(mGson.toJson(webUser, WebUser.class));
    }

    @Override
    public JSONObject getCurrentEvent() throws JSONException {
        Admin currentEvent = EventConfigManager.getInstance(mContext).getEventConfig();
        // The event config is first copied into a ReactCurrentEvent, so only bundle id, id,
        // description, name and start and end dates reach React.
        return new JSONObject(mGson.toJson(toReactCurrentEvent(currentEvent)));
    }

    @Override
    public String getApiRootUrl() {
        return this.serviceInfo.getApiV2Url();
    }

    @Override
    public String getConfigSetting() {
        // Returns the configuration as a JSON string, not as a JSONObject as getCurrentUser and
        // getCurrentEvent do.
        Configuration configuration = EventConfigManager.getInstance(mContext).getEventConfig().getConfiguration();
        return mGson.toJson(configuration);
    }

    @Override
    public String getPrimaryColor(){
        return StateManager.getPrimaryColor(mContext);
    }

    @Override
    public void logUserAction(String identifier, ReadableMap metadata) {
        logMetric("action",identifier,metadata);
    }

    @Override
    public void logCheckpoint(String identifier, ReadableMap metadata) {
        logMetric("checkpoint",identifier,metadata);
    }

    @Override
    public void logState(String identifier, ReadableMap metadata) {
        logMetric("state",identifier,metadata);
    }

    @Override
    public void logPageView(String identifier, ReadableMap metadata) {
        logMetric("view",identifier,metadata);
    }

    @Override
    public void logCardView(String identifier, ReadableMap metadata) {
        logMetric("impression",identifier,metadata);
    }

    /**
     * Shared by the five log methods, which differ only in the type string: action, checkpoint,
     * state, view or impression. Every metadata entry is copied into the builder before the
     * identifier is set and the metric tracked.
     */
    public void logMetric(String type,String identifier, ReadableMap metadata) {
        MetricBuilder metricBuilder = MetricBuilder.create();
        metricBuilder.setMetricType(type);
        HashMap<String, Object> hashMap = ReactUtils.toHashMap(metadata);
        for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
            metricBuilder.addMetadata(entry.getKey(),entry.getValue());
        }
        metricBuilder.setIdentifier(identifier);
        metricBuilder.track();
    }

    @Override
    public void triggerDataSync(final ReactUtils.DataSyncCallback syncCallback) {
        // Only success and error reach the React callback; onRunning updates are dropped and the
        // result bundles are not passed on.
        DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
            @Override
            public void onSuccess(Bundle resultData) {
                syncCallback.onFinished();
            }

            @Override
            public void onError(Bundle resultData) {
                syncCallback.onError();
            }

            @Override
            public void onRunning() {

            }
        });
    }



    /**
     * Copies one cursor row into a JSONObject keyed by column name, choosing the getter from each
     * column's storage type, with integers read as long and floats as float. Android's
     * JSONObject.put removes the key for a null value, so NULL columns are absent from the object
     * instead of holding JSON null.
     */
    private JSONObject getJsonObjectFromCursor(Cursor cursor) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        int numberOfColumns = cursor.getColumnCount();
        String[] columnNames = cursor.getColumnNames();
        for(int i = 0 ; i <  numberOfColumns; i++){
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_BLOB:
                    jsonObject.put(columnNames[i], cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    jsonObject.put(columnNames[i], cursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    jsonObject.put(columnNames[i], cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    jsonObject.put(columnNames[i], cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    jsonObject.put(columnNames[i], null);
                    break;
            }
        }
        return jsonObject;
    }

    private ReactCurrentEvent toReactCurrentEvent(Admin admin){
        ReactCurrentEvent event =  new ReactCurrentEvent();
        event.setBundleId(admin.getBundleId());
        event.setEventId(admin.getId());
        event.setDescription(admin.getDescription());
        event.setName(admin.getName());
        event.setStartDate(admin.getStartDate());
        event.setEndDate(admin.getEndDate());
        return event;
    }
}
