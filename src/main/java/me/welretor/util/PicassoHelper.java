/*
 * Supplies one shared Picasso instance whose downloads go through an OkHttp client carrying
 * AuthorizationInterceptor. For each request the interceptor asks ProxyHelper whether the URL
 * needs authorization and, if so, adds an Authorization header with ProxyHelper's value before the
 * request proceeds.
 */
package me.welretor.util;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.util.proxyhelper.ProxyHelper;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoHelper {

    private static Picasso sPicasso;

    /**
     * Builds a new client and Picasso and replaces any existing instance, so calling it again
     * discards the old one.
     */
    public static void initializePicasso(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new AuthorizationInterceptor())
                .build();

        sPicasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(okHttpClient))
                .build();
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore the context passed.
     */
    public static Picasso with(Context context) {
        if (sPicasso == null) {
            initializePicasso(context);
        }

        return sPicasso;
    }

    public static class AuthorizationInterceptor implements Interceptor {

        @Inject ProxyHelper mProxyHelper;

        /**
         * Injection runs in the constructor, so the application and its component must be ready
         * before the first Picasso is built.
         */
        public AuthorizationInterceptor() {
            // This will bind mProxyHelper to an instantiation of ProxyHelper
            WelreTorApplication.getInstance().appComponent().inject(this);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            Response response;

            // URLs that need no authorization pass through unchanged.
            if(!mProxyHelper.doesUrlRequireAuthorization(originalRequest.url().url())) {
                response = chain.proceed(originalRequest);
            } else {
                Request newRequest = chain.request().newBuilder()
                        .addHeader("Authorization", mProxyHelper.getAuthHeaderValue())
                        .build();
                response = chain.proceed(newRequest);
            }

            return response;
        }
    }

}
