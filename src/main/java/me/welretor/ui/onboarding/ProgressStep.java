package me.welretor.ui.onboarding;

import android.support.annotation.DrawableRes;

import me.welretor.R;

/**
 * Steps of the event download that DataManager reports, in order. Each carries the percentage the
 * progress indicator shows once the step is reached and the icon shown with it; the config
 * download fills the range between LINK_USER_COMPLETE and ASSET_DOWNLOAD_COMPLETE by half its own
 * percentage, so those two stay 50 apart.
 */
public enum ProgressStep {
    START(0, R.drawable.progress_circle),
    OLD_CLEANUP_COMPLETE(10, R.drawable.clock),
    /**
     * The config download adds half its own percentage here. At 60% the indicator shows 30 + 30 =
     * 60, and at 100% it reaches ASSET_DOWNLOAD_COMPLETE's 80.
     */
    LINK_USER_COMPLETE(30, R.drawable.userplus),
    ASSET_DOWNLOAD_COMPLETE(80, R.drawable.map),
    COMPLETE(100, R.drawable.ic_check);

    private final int mProgress;
    @DrawableRes private final int mProgressIcon;

    ProgressStep(int progress, @DrawableRes int progressIcon) {
        mProgress = progress;
        mProgressIcon = progressIcon;
    }

    public int getProgress() {
        return mProgress;
    }

    @DrawableRes
    public int getProgressIcon() {
        return mProgressIcon;
    }
}
