package me.welretor.ui.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.progressindicatorfab.FabProgressIndicatorView;

/**
 * The progress of loading the chosen event, in a dialog that cannot be dismissed. Progress set
 * before the dialog is up is shown once it is; at 100 the indicator plays its closing animation
 * and tells the animation listener.
 */
public class EventPickerDialogFragment extends DialogFragment {

    /**
     * Told once the dialog is on screen.
     */
    public interface EventPickerDialogVisibilityListener {
        void onEventPickerDialogVisible();
    }

    /**
     * Null whenever there is no view. Every setter stores its value and pushes it here only when
     * the view is present.
     */
    private FabProgressIndicatorView mProgressIndicator;
    private EventPickerDialogVisibilityListener mVisibilityListener;
    private FabProgressIndicatorView.AnimationCompleteListener mAnimationCompletedListener;
    private float mProgress;
    @DrawableRes
    private int mProgressIcon;
    /**
     * Null until the event's colour is known. It is boxed because every int is a valid colour.
     */
    private Integer mBrandColor;

    public EventPickerDialogFragment() {
        // The loading dialog stays up until the flow itself dismisses it; back presses and outside
        // taps do nothing.
        setCancelable(false);
    }

    public void setEventPickerDialogVisibilityListener(EventPickerDialogVisibilityListener listener) {
        mVisibilityListener = listener;
    }

    public void setAnimationCompletedListener(FabProgressIndicatorView.AnimationCompleteListener listener) {
        mAnimationCompletedListener = listener;
        if (mProgressIndicator != null) {
            mProgressIndicator.setAnimationCompleteListener(listener);
        }
    }

    /**
     * The progress of a step, with the icon that stands for it.
     */
    public void setProgress(int percent, @DrawableRes int icon) {
        // The icon is stored even without a view, so onCreateView can show it later.
        mProgressIcon = icon;
        if (mProgressIndicator != null) {
            mProgressIndicator.setIcon(icon);
        }
        setProgress(percent);
    }

    public void setProgress(float percent) {
        mProgress = percent;
        if (mProgressIndicator != null) {
            mProgressIndicator.setProgress(percent);
        }
    }

    /**
     * The event's colour, known once its assets are in.
     */
    public void setBrandColor(int color) {
        mBrandColor = color;
        if (mProgressIndicator != null) {
            mProgressIndicator.setColor(color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_picker_dialog, container, false);
        mProgressIndicator = (FabProgressIndicatorView) view.findViewById(R.id.event_picker_progress);
        mProgressIndicator.setAnimationCompleteListener(mAnimationCompletedListener);
        if (mBrandColor != null) {
            mProgressIndicator.setColor(mBrandColor);
        }
        // 0 means no icon has been set yet, since no resource id is 0.
        if (mProgressIcon != 0) {
            mProgressIndicator.setIcon(mProgressIcon);
        }
        // Progress that arrived before the view existed is applied here, after the colour and
        // icon.
        mProgressIndicator.setProgress(mProgress);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mVisibilityListener != null) {
            mVisibilityListener.onEventPickerDialogVisible();
            // Reported once, not on every return to the screen.
            mVisibilityListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Dropped so that later setters only store their values and never reach a detached view.
        mProgressIndicator = null;
        super.onDestroyView();
    }
}
