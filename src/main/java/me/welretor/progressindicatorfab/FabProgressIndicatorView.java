/*
 * Draws a filled disc with a white-tinted icon in the middle and an arc that sweeps clockwise from
 * the top for progress between 0 and 100. setProgress animates mProgress toward each higher target
 * and invalidates the view on every frame, and onDraw turns mProgress into the arc's sweep. When a
 * target reaches 100, the end of that animation starts a single shrink-and-fade of the whole view,
 * and the listener is called after it. From then on, mCompleted makes the view ignore any further
 * progress.
 */
package me.welretor.progressindicatorfab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.welretor.ui.util.UIUtils;

/**
 * A round button-like disc with an icon, ringed by the progress of a task as an arc. The arc
 * moves smoothly to each new value; once it is full the disc plays a short closing animation and
 * then tells the AnimationCompleteListener.
 */
public class FabProgressIndicatorView extends FrameLayout {

    public interface AnimationCompleteListener {
        void onAnimationCompleted();
    }

    private static final int RING_WIDTH_DP = 4;
    private static final long PROGRESS_DURATION = 300;
    private static final long COMPLETE_DURATION = 400;
    private static final float FULL = 100f;

    private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBounds = new RectF();
    private final ImageView mIcon;
    private final int mRingWidth;
    private float mProgress;
    /**
     * Only one progress animation runs at a time; a newer target cancels it and continues from the
     * value it had reached.
     */
    private ValueAnimator mProgressAnimator;
    /**
     * Set when the closing animation starts and never cleared.
     */
    private boolean mCompleted;
    private AnimationCompleteListener mAnimationCompleteListener;

    public FabProgressIndicatorView(Context context) {
        this(context, null);
    }

    public FabProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this the disc and the ring would not be
        // drawn.
        setWillNotDraw(false);
        mRingWidth = UIUtils.convertDPtoPX(RING_WIDTH_DP, context);
        mDiscPaint.setColor(Color.GRAY);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setColor(Color.DKGRAY);
        mIcon = new ImageView(context);
        // SRC_IN keeps the icon's shape and replaces its colours with white.
        mIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAnimationCompleteListener(AnimationCompleteListener listener) {
        mAnimationCompleteListener = listener;
    }

    /**
     * Colour of the disc and the ring.
     */
    public void setColor(int color) {
        mDiscPaint.setColor(color);
        mRingPaint.setColor(color);
        invalidate();
    }

    public void setIcon(@DrawableRes int icon) {
        mIcon.setImageResource(icon);
    }

    /**
     * Moves the ring to percent (0 to 100); smaller values than the one shown are ignored.
     */
    public void setProgress(float percent) {
        // Values above 100 are clamped, so setProgress(130) behaves like 100 and still leads to
        // completion.
        float target = Math.min(percent, FULL);
        if (target <= mProgress || mCompleted) {
            return;
        }
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        // Starting from the shown value keeps the motion continuous: at 40 on the way to 60,
        // setProgress(80) animates from 40 to 80.
        mProgressAnimator = ValueAnimator.ofFloat(mProgress, target);
        mProgressAnimator.setDuration(PROGRESS_DURATION);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Only an animation that reaches full gets the completion listener; a target of 90 just
        // moves the ring.
        if (target >= FULL) {
            mProgressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    playCompleteAnimation();
                }
            });
        }
        mProgressAnimator.start();
    }

    private void playCompleteAnimation() {
        // Guards against the closing animation being started twice.
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        // animate() works on this view, so the disc, the ring and the icon shrink and fade
        // together before the listener runs.
        animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(COMPLETE_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mAnimationCompleteListener != null) {
                            mAnimationCompleteListener.onAnimationCompleted();
                        }
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 48 px square with a 4 px ring, the ring radius is 22, so the stroke spans 20 to 24
        // and touches the edge. The disc radius is 22 - 8 = 14, which leaves a 6 px gap inside the
        // ring.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ringRadius = size / 2f - mRingWidth / 2f;
        canvas.drawCircle(cx, cy, ringRadius - mRingWidth * 2, mDiscPaint);
        mRingBounds.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        // A start angle of -90 puts the arc's start at the top; at progress 25 the sweep is 90
        // degrees, a quarter of the ring.
        canvas.drawArc(mRingBounds, -90f, 360f * mProgress / FULL, false, mRingPaint);
    }
}
