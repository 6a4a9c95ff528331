package me.welretor.network;

import java.io.IOException;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a prepared OkHttp request synchronously, for callers already on a worker thread.
 */
public class NetworkUtils {

    private static final String TAG = LogUtils.getTag(NetworkUtils.class);

    /**
     * One static client for all instances, so every call shares its connection pool and threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * @return the response, whose body the caller must close, or null when the request could not
     * be made
     */
    public Response execute(Request request) {
        try {
            // Blocks until the response arrives, so it must not run on the main thread. Any HTTP
            // status, error codes included, is returned; only I/O failures give null.
            return sClient.newCall(request).execute();
        } catch (IOException e) {
            DDLog.e(TAG, "Request failed: " + request.url(), e);
            return null;
        }
    }

    public void close(Response response) {
        if (response != null) {
            response.close();
        }
    }
}
