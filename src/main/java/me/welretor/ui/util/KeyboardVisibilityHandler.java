package me.welretor.ui.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Tells when the soft keyboard opens or closes, judged by how much of the window's height is
 * covered at the bottom after each layout.
 */
public class KeyboardVisibilityHandler {

    /**
     * viewHeight is the visible height of the window, fullScreenHeight its whole height and
     * keyboardHeight the part covered.
     */
    public interface KeyboardVisibleListener {
        void onKeyboardShown(int keyboardHeight, int viewHeight, int fullScreenHeight);

        void onKeyboardHidden(int keyboardHeight, int viewHeight, int fullScreenHeight);
    }

    /**
     * Below this share of the screen the covered part is taken for system bars, not a keyboard.
     */
    private static final float KEYBOARD_MIN_SCREEN_RATIO = 0.15f;

    private final View mRootView;
    private final KeyboardVisibleListener mListener;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private boolean mKeyboardShown;

    public KeyboardVisibilityHandler(Window window, KeyboardVisibleListener listener) {
        mRootView = window.getDecorView().getRootView();
        mListener = listener;
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Stops listening; call it when the screen goes.
     */
    public void removeListener() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Reports only changes, not every layout.
     */
    private void checkKeyboard() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int fullScreenHeight = mRootView.getHeight();
        int viewHeight = visible.bottom;
        int keyboardHeight = fullScreenHeight - viewHeight;
        boolean shown = keyboardHeight > fullScreenHeight * KEYBOARD_MIN_SCREEN_RATIO;
        if (shown != mKeyboardShown) {
            mKeyboardShown = shown;
            if (shown) {
                mListener.onKeyboardShown(keyboardHeight, viewHeight, fullScreenHeight);
            } else {
                mListener.onKeyboardHidden(keyboardHeight, viewHeight, fullScreenHeight);
            }
        }
    }
}
