/*
 * Runs the splash startup checks and publishes progress as a LiveData of SplashState. start
 * records the start time. It then either reports LOW_DISK, or reports WAITING, runs the app
 * upgrade and asks the server for app info, with this object as the result receiver. Result code 2
 * or 3 moves the state to FINISHED, held back when needed so the splash stays up for a short
 * minimum time.
 */
package me.welretor.ui.splashscreen;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.image.Utils;
import me.welretor.util.AppUpgradeHelper;

public class SplashScreenViewModel extends ViewModel implements CResultReceiver.Receiver {

    /**
     * Milliseconds, since it is compared with differences of System.currentTimeMillis.
     */
    public static final long MINIMUM_TIMEOUT = 300;
    private long mStartTime;

    public enum SplashState {
        WAITING,
        LOW_DISK,
        FINISHED
    }
    private MutableLiveData<SplashState> mState = new MutableLiveData<SplashState>();

    public void start(Context context) {
        mStartTime = System.currentTimeMillis();
        if (Utils.isDiskSpaceLow(context)) {
            // postValue can be called from any thread; observers receive the value on the main
            // thread.
            mState.postValue(SplashState.LOW_DISK);

        } else {
            mState.postValue(SplashState.WAITING);

            //make sure app is upgraded and ready to run
            AppUpgradeHelper.performUpgrade(context);
            CResultReceiver receiver = new CResultReceiver(new Handler());
            receiver.setReceiver(this);
            ServerApi.getAppInfoV2(StateManager.getBundleId(context), receiver);
        }
    }

    @NonNull
    public LiveData<SplashState> getState() {
        return mState;
    }

    @Override
    public void onReceiveResult(final int resultCode, Bundle resultData) {
        // Any other result code leaves the state at WAITING.
        switch (resultCode) {
            case 2:
            case 3:
                long deltaTime = System.currentTimeMillis() - mStartTime;
                final SplashState splashState = SplashState.FINISHED;
                // The wait, when needed, is the full MINIMUM_TIMEOUT and not the time left. For
                // example, a result after 120 ms posts FINISHED at about 420 ms, while one after
                // 350 ms posts it at once.
                if (deltaTime >= MINIMUM_TIMEOUT) {
                    mState.postValue(splashState);
                } else {
                    // minimum timeout so splash screen displays, then onboarding
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mState.postValue(splashState);
                        }
                    }, MINIMUM_TIMEOUT);
                }
                break;
        }
    }
}
