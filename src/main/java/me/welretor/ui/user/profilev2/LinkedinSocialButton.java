/*
 * LinkedIn version of the social button, where the stored LinkedIn ID serves both as the
 * connection flag and, when it is a URL, as the profile address. Disconnecting asks for
 * confirmation, deletes the LinkedIn token and redraws the button from the updated user.
 * Connecting opens the web OAuth screen, and viewing opens the profile URL inside the app.
 */
package me.welretor.ui.user.profilev2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.WebOAuthActivity;
import me.welretor.image.Utils;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.phone.UrlFragmentActivity;

import org.apache.commons.lang3.repacked.StringUtils;

public class LinkedinSocialButton extends BaseSocialButton {

    public LinkedinSocialButton(Context context) {
        this(context, null, 0);
    }

    public LinkedinSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedinSocialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mUser must already be set through setup, since these getters dereference it.
     */
    @Override public String getUserId() {
        return mUser.getLinkedInId();
    }

    @Override public boolean isConnected() {
        // Uses an emptiness check, so a whitespace-only ID counts as connected here.
        return !StringUtils.isEmpty(mUser.getLinkedInId());
    }

    @Override public int getDrawableRes() {
        return R.drawable.ic_linkedin;
    }

    @Override public void disconnectAccount() {
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_linkedin)
                .setMessage(R.string.settings_logout_confirm_message)
                .setPositiveButton(R.string.settings_logout_confirm_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback swaps in the returned user and reruns updateView,
                                // so opacity and listener match the new connection state.
                                BaseSocialProvider.deleteToken(mContext, OAuthPartner.LINKEDIN,
                                        new UpdateUserCallback() {
                                            @Override public void userUpdated(User user) {
                                                mUser = user;
                                                updateView();
                                            }
                                        });
                            }
                        })
                .setNegativeButton(R.string.settings_logout_confirm_no, null)
                .show();
    }

    @Override public void connectAccount() {
        // These extras tell WebOAuthActivity which mode to run and to save the user; the keys must
        // match what that activity reads.
        final Intent intent = new Intent(mContext, WebOAuthActivity.class);
        intent.putExtra("MODE", 2);
        intent.putExtra("LINKEDIN_SAVE_USER", true);
        mContext.startActivity(intent);
    }

    @Override public void viewProfile() {
        String linkedInProfileUrl = mUser.getLinkedInId();
        // An ID starting with "http" is opened as it is; null or any other value is replaced by a
        // URL built from the user.
        if (linkedInProfileUrl == null || !linkedInProfileUrl.startsWith("http")) { // Not a profile URL, so build one from the user
            linkedInProfileUrl = Utils.createLinkedInProfileUrl(mUser);
        }
        Intent intent = UrlFragmentActivity.createIntent(getContext(), linkedInProfileUrl);
        mContext.startActivity(intent);
    }

    @Override
    public String getNetworkTrackerConstant() {
        return "linkedIn";
    }
}
