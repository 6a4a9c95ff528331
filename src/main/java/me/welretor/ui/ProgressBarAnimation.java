package me.welretor.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar's progress from one value to another over the animation's duration; start
 * it on the progress bar.
 */
public class ProgressBarAnimation extends Animation {

    private final ProgressBar mProgressBar;
    private final float mFrom;
    private final float mTo;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        mProgressBar = progressBar;
        mFrom = from;
        mTo = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // For example, going from 20 to 80, halfway gives 50. Fractions are truncated by the int
        // cast.
        mProgressBar.setProgress((int) (mFrom + (mTo - mFrom) * interpolatedTime));
    }
}
