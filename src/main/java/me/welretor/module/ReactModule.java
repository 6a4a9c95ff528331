/*
 * Dagger module that provides a ReactSDKImpl built from the context given at construction, marked
 * @Singleton so a component scoped the same way creates it at most once.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.external.ReactSDKImpl;
import me.welretor.reactsdk.ReactSDK;

@dagger.Module
public class ReactModule {

    private Context mContext;

    public ReactModule(Context context) {
        mContext = context;
    }

    @Provides
    @Singleton
    ReactSDK provideReactSDK() {
        return new ReactSDKImpl(mContext);
    }
}
