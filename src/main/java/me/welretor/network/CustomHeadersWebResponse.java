/*
 * Serves a WebView resource by fetching the URL with OkHttp and the supplied request headers, then
 * streaming the body back through an InputStream. Each getData call yields a fresh stream. That
 * stream sends its request only on its first read, then forwards reads to the response body. An
 * IOException during the request is printed and then shows up as end of stream.
 */
package me.welretor.network;

import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A WebResourceResponse that loads the page with the given request headers.
 * The request is sent lazily on the first read of the data stream.
 */
public class CustomHeadersWebResponse extends WebResourceResponse {
    private String mUrl;
    private Map<String, String> mRequestHeaders;

    public CustomHeadersWebResponse(String url, Map<String, String> requestHeaders) {
        // MIME type and encoding are left empty and the data null, because getData is overridden
        // to supply the stream.
        super("", "", null);
        mUrl = url;
        mRequestHeaders = requestHeaders;
    }

    @Override
    public InputStream getData() {
        return new HttpInputStream(mUrl, mRequestHeaders);
    }

    private static class HttpInputStream extends InputStream {
        private boolean mIsInitialized;
        /**
         * One static client is shared by every stream created here.
         */
        private static OkHttpClient sClient = new OkHttpClient();
        private String mUrl;
        private Map<String, String> mRequestHeaders;

        private InputStream mInputStream;

        HttpInputStream(String url, Map<String, String> requestHeaders){
            mUrl = url;
            mIsInitialized = false;

            mRequestHeaders = requestHeaders;
        }

        @Override
        public int read() throws IOException {
            if(!mIsInitialized){
                try {
                    Request.Builder builder = new Request.Builder().url(mUrl);
                    if(mRequestHeaders != null){
                        // Each map entry becomes one added header; a null map sends the request
                        // with no extra headers.
                        for(String key : mRequestHeaders.keySet()) {
                            builder.addHeader(key, mRequestHeaders.get(key));
                        }
                    }

                    Request request = builder.build();
                    Response response = sClient.newCall(request).execute();
                    mInputStream = response.body().byteStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Set even after a failed request, so the request is attempted once and later
                // reads return -1 without retrying.
                mIsInitialized = true;
            }
            return mInputStream != null ? mInputStream.read() : -1;
        }
    }
}
