package me.welretor.reactsdk;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Helpers around the React plugins: where a downloaded bundle lives, the bundle URL for this
 * device, and turning JSON into the maps the React bridge takes.
 */
public final class ReactUtils {

    /**
     * Placeholders that a plugin URL in the event config may hold, so that one URL serves every
     * platform and screen density.
     */
    private static final String PLATFORM_PLACEHOLDER = "{platform}";
    /**
     * Both placeholders may appear several times; replace changes every occurrence.
     */
    private static final String DENSITY_PLACEHOLDER = "{density}";

    public interface DataSyncCallback {
        void onFinished();

        void onError();
    }

    private ReactUtils() {
    }

    /**
     * Fills in the URL's placeholders: "{platform}" becomes "android" and "{density}" the
     * screen's density factor, e.g. ".../cards.{platform}@{density}x.bundle" gives
     * ".../cards.android@2x.bundle" on a 2x screen. Blank stays blank.
     */
    public static String configurePluginUrl(Resources resources, String url) {
        // Null, empty or whitespace-only URLs are returned unchanged.
        if (StringUtils.isBlank(url)) {
            return url;
        }
        // The density is rounded to a whole factor: 0.75 gives 1, 1.5 gives 2 and 2.625 gives 3.
        String density = String.valueOf(Math.round(resources.getDisplayMetrics().density));
        return url.replace(PLATFORM_PLACEHOLDER, "android").replace(DENSITY_PLACEHOLDER, density);
    }

    /**
     * The local file a bundle downloaded from this URL is kept in. The name is made from the
     * whole URL, so two plugins with the same file name on different paths do not overwrite each
     * other.
     */
    public static File getReactFile(String url, Context context) {
        // A negative hash gives eight hex digits with no minus sign. A URL without a path gives a
        // name ending in "null". The same configured URL must be used for the download and for
        // reading, or the names differ.
        String name = Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment();
        // Kept in the app's private files directory.
        return new File(context.getFilesDir(), name);
    }

    /**
     * JSON numbers that fit an int become ints, other numbers doubles; JSON null becomes null.
     */
    public static WritableMap jsonToWritableMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSONObject.NULL matches none of the types below and becomes a null entry.
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, jsonToWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, jsonToWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                map.putNull(key);
            }
        }
        return map;
    }

    private static WritableArray jsonToWritableArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        // Entries keep their order and follow the same type rules as jsonToWritableMap.
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(jsonToWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(jsonToWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushNull();
            }
        }
        return array;
    }

    /**
     * The bridge's map as plain Java values (Boolean, Double, String, nested maps and lists), for
     * code that takes metadata from a plugin.
     */
    public static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
        HashMap<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // Every number comes back as a Double, so 3 becomes 3.0.
            switch (readableMap.getType(key)) {
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, toHashMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, toList(readableMap.getArray(key)));
                    break;
                default:
                    // A null value keeps its key, with null as the value.
                    map.put(key, null);
            }
        }
        return map;
    }

    /**
     * Items keep their order; numbers become Double and null entries stay null.
     */
    private static List<Object> toList(ReadableArray readableArray) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Boolean:
                    list.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    list.add(readableArray.getDouble(i));
                    break;
                case String:
                    list.add(readableArray.getString(i));
                    break;
                case Map:
                    list.add(toHashMap(readableArray.getMap(i)));
                    break;
                case Array:
                    list.add(toList(readableArray.getArray(i)));
                    break;
                default:
                    list.add(null);
            }
        }
        return list;
    }
}
