package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import me.welretor.ui.util.UIUtils;

/**
 * A button with round ends in the event's primary colour: outlined, and filled while selected,
 * so a row of them works as a choice.
 */
public class RoundedButton extends AppCompatButton {

    private static final int STROKE_DP = 1;
    private static final int RADIUS_DP = 24;

    private final int mColor;
    private final GradientDrawable mBackground = new GradientDrawable();

    public RoundedButton(Context context) {
        this(context, null);
    }

    public RoundedButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.buttonStyle);
    }

    public RoundedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColor = UIUtils.getPrimaryColor(context);
        mBackground.setCornerRadius(UIUtils.convertDPtoPX(RADIUS_DP, context));
        // The outline keeps the primary colour in both states, so an unselected button still shows
        // its shape.
        mBackground.setStroke(UIUtils.convertDPtoPX(STROKE_DP, context), mColor);
        // This one drawable is kept and only recoloured on each selection change.
        setBackground(mBackground);
        updateColors();
    }

    /**
     * Every selection change recolours the button. Selected means a filled background with white
     * text; unselected means a clear background with coloured text.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateColors();
    }

    private void updateColors() {
        // Called once from the superclass constructor, before the fields exist.
        if (mBackground == null) {
            return;
        }
        mBackground.setColor(isSelected() ? mColor : Color.TRANSPARENT);
        setTextColor(isSelected() ? Color.WHITE : mColor);
    }
}
