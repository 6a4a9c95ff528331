/*
 * Abstract image button for a social network link; subclasses supply the icon, the connection
 * state, the network user ID and the connect, disconnect and view-profile actions. setup stores
 * the user and the view name, sets the icon and calls updateView, which either hides the button or
 * branches to current-user or other-user set-up. For the current user, the button is fully opaque
 * and disconnects when connected, or half transparent and connects when not. For another user it
 * opens their network profile and sends a tap metric.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import me.welretor.analytics.MetricBuilder;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

public abstract class BaseSocialButton extends AppCompatImageButton {

    /**
     * Captured in the constructor and used by subclasses for dialogs and for starting activities.
     */
    protected Context mContext;
    /**
     * Null until setup runs; updateView hides the button in that case.
     */
    protected User mUser;
    /**
     * Sent as metadata with the tap metric; set in setup.
     */
    private String mViewTrackerConstant;

    @DrawableRes
    public abstract int getDrawableRes();
    public abstract boolean isConnected();
    public abstract void disconnectAccount();
    public abstract void connectAccount();
    public abstract void viewProfile();
    public abstract String getUserId();
    public abstract String getNetworkTrackerConstant();

    public BaseSocialButton(Context context) {
        this(context, null, 0);
    }

    public BaseSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSocialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Must be called before the button does anything: until then mUser is null and no click
     * listener is set.
     */
    public void setup(User user, String viewTrackerConstant) {
        mUser = user;
        mViewTrackerConstant = viewTrackerConstant;
        setImageResource(getDrawableRes());
        updateView();
    }

    /**
     * Overloads View.setEnabled with no argument. It only changes opacity and the listener, not
     * the view's enabled state.
     */
    public void setEnabled() {
        setAlpha(1.0f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectAccount();
            }
        });
    }

    public void setDisabled() {
        setAlpha(.5f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                connectAccount();
            }
        });
    }

    protected void updateView() {
        // A null user, or a cloud setting lacking the plugin name, hides the button. Nothing in
        // this class makes it visible again.
        if (mUser == null || socialNetworksEnabled() == false) {
            setVisibility(GONE);
        }
        else if (Utils.isCurrentUser(mUser,mContext)) {
            currentUserSetup();
        }
        else {
            otherUserSetup();
        }
    }

    private boolean socialNetworksEnabled() {
        // A substring check: any setting value containing "FacebookPlugin" counts, and this holds
        // for every network subclass.
        return CloudConfigFileManager.getSetting(mContext, CloudConfigSetting.SOCIAL_NETWORKS).contains("FacebookPlugin");
    }

    private void currentUserSetup() {
        if (Utils.checkAndHandleGuestMode(mContext)) {
            setVisibility(GONE);
        }
        else if (isConnected()) {
            setEnabled();
        }
        else {
            setDisabled();
        }
    }

    private void otherUserSetup() {
        // A blank ID or the literal "0" counts as no linked account and hides the button.
        if (StringUtils.isBlank(getUserId()) || getUserId().equals("0")) {
            setVisibility(GONE);
        } else {
            // setEnabled gives full opacity, but its disconnect listener is replaced right below,
            // so tapping another user's button opens their profile.
            setEnabled();
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewProfile();
                    trackSocialButtonTap();
                }
            });
        }
    }

    private void trackSocialButtonTap() {
        MetricBuilder.create()
                .setMetricType("action")
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("Type", getNetworkTrackerConstant())
                .setIdentifier("socialNetworkButton")
                .track();

    }
}
