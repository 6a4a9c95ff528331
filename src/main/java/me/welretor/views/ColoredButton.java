/*
 * Wraps a Button and a progress view from the v3_button layout in a FrameLayout, so the container
 * rather than the button carries the background colour or drawable. Padding declared on the
 * container moves onto the inner button during setup. showProgress and hideProgress swap which of
 * the two children is visible, and the text, font, click and enabled setters pass through to the
 * inner button.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;
import me.grantland.widget.AutofitHelper;

public class ColoredButton extends FrameLayout {

    public static final String SANS_SERIF_LIGHT = "sans-serif-light";
    /**
     * In dp; setDrawableLeft converts it to pixels for the current context.
     */
    private static final int DRAWABLE_PADDING = 8;
    private Button mButton;
    private View mProgress;
    private Context mContext;

    public ColoredButton(Context context){
        this(context, null);
    }

    public ColoredButton(Context context, AttributeSet attrs){
        super(context, attrs);
        setup(context);
    }

    public void setMaxLines(int maxLines){
        mButton.setMaxLines(maxLines);
        // Text past the line limit is cut with an ellipsis at the end.
        mButton.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTypeFace(Typeface typeFace){
        mButton.setTypeface(typeFace);
    }

    public void setData(String buttonText, int buttonColor, OnClickListener listener) {
        mButton.setOnClickListener(listener);
        mButton.setText(buttonText);
        // The colour goes on this container, so it also shows behind the progress view while the
        // button is hidden.
        setBackgroundColor(buttonColor);
    }

    public void setData(String buttonText, Drawable buttonDrawable, OnClickListener listener) {
        mButton.setOnClickListener(listener);
        mButton.setText(buttonText);
        setBackground(buttonDrawable);
    }

    public void setFontFamily(String fontFamily) {
        mButton.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
    }

    public void setTextSize(float textSize) {
        mButton.setTextSize(textSize);
    }

    public void setTextAllCaps(boolean allCaps) {
        mButton.setAllCaps(allCaps);
    }

    public void setDrawableLeft(@DrawableRes int drawableRes) {
        Drawable drawable = this.getResources().getDrawable(drawableRes);
        mButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // The drawable keeps its intrinsic size; the gap to the text is DRAWABLE_PADDING dp
        // converted to pixels.
        mButton.setCompoundDrawablePadding(UIUtils.convertDPtoPX(DRAWABLE_PADDING, mContext));
    }

    public void showProgress(){
        mProgress.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden child takes no space.
        mButton.setVisibility(View.GONE);
    }

    public void hideProgress(){
        mProgress.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
    }

    public void setText(String text){
        mButton.setText(text);
    }

    public void setText(@StringRes int text){
        mButton.setText(text);
    }

    public void setAllCaps(boolean allCaps){
        mButton.setAllCaps(allCaps);
    }

    public void enableAutofit(){
        // Only the current text is upper-cased; text set later is not converted. A single line
        // lets AutofitHelper shrink the text size to fit the width.
        mButton.setText(mButton.getText().toString().toUpperCase());
        mButton.setSingleLine();
        AutofitHelper.create(mButton);
    }

    public void setButtonGravity(int gravity){
        mButton.setGravity(gravity);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        //The enabled state is also forwarded to the inner button.
        mButton.setEnabled(enabled);
    }

    private void setup(Context context){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root and no attachToRoot argument, the inflated layout is attached to
        // this view.
        inflater.inflate(R.layout.v3_button, this);
        mButton = (Button) findViewById(R.id.v3_button);
        mProgress = findViewById(R.id.v3_button_progress);
        // Default colour, replaced by either setData overload.
        setBackgroundColor(context.getResources().getColor(R.color.v3_button_color));
        transferPadding();
    }

    private void transferPadding(){
        // Copies the XML padding to the inner button and zeroes it on the container, so the
        // background fills the whole view while the label keeps the requested inset.
        mButton.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setPadding(0, 0, 0, 0);
    }
}
