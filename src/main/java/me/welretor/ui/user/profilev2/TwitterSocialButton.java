/*
 * A social button for Twitter that fills in the base button's hooks: the icon, the profile user's
 * Twitter user name, the connection state and a tracker key. Connecting and activity results go to
 * a Twitter helper built in the constructor, disconnecting first asks for confirmation in a dialog
 * and then refreshes the button, and viewing the profile opens the user's profile URL in an in-app
 * URL screen.
 */
package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.social.Twitter;
import me.welretor.ui.phone.UrlFragmentActivity;

public class TwitterSocialButton extends BaseSocialButton {

    private Twitter twitter;

    public TwitterSocialButton(Context context) {
        this(context, null, 0);
    }

    public TwitterSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterSocialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is cast to Activity, so the button must be created with an Activity context;
        // any other context throws ClassCastException here.
        twitter = new Twitter((Activity) context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed straight to the helper; the button does no filtering by request code
        // itself.
        twitter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getUserId() {
        return mUser.getTwitterUserName();
    }

    @Override
    public boolean isConnected() {
        // Connection state is read statically and does not depend on mUser, the user whose Twitter
        // name getUserId returns.
        return Twitter.isConnected();
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_twitter;
    }

    @Override
    public void disconnectAccount() {
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_twitter)
                .setMessage(R.string.settings_logout_confirm_message)
                .setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // updateView runs after the disconnect call so the button shows the new
                        // state; the negative button only closes the dialog.
                        twitter.disconnnectAccount((Activity) getContext());
                        updateView();
                    }


                })
                .setNegativeButton(R.string.settings_logout_confirm_no, null)
                .show();
    }

    @Override
    public void connectAccount() {
        twitter.connectAccount((Activity) mContext);
    }

    @Override
    public void viewProfile() {
        String url = Utils.createTwitterProfileUrl(mUser);
        Intent mTwitterIntent = UrlFragmentActivity.createIntent(getContext(),url);
        mContext.startActivity(mTwitterIntent);
    }

    @Override
    public String getNetworkTrackerConstant() {
        return "twitter";
    }
}
