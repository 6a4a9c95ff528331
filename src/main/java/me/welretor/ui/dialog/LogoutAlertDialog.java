/*
 * Builds a sign-out confirmation whose message and button labels come from the given context's
 * string resources.
 */
package me.welretor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import me.welretor.R;
import me.welretor.activity.BaseLiteActivity;

/**
 * Asks whether to sign out; yes signs out through the screen it is shown on, which must be a
 * BaseLiteActivity.
 */
public class LogoutAlertDialog extends AlertDialog {

    public LogoutAlertDialog(final Context context) {
        super(context);
        setMessage(context.getString(R.string.settings_logout_confirm_message));
        // The cast runs only when the button is tapped, so a context of another type fails with a
        // ClassCastException at that moment, not when the dialog is built.
        setButton(BUTTON_POSITIVE, context.getString(R.string.settings_logout_confirm_yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseLiteActivity) context).onSessionTimeout();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.settings_logout_confirm_no), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing the dialog is this button's only effect; the session is left as it was.
                dialog.dismiss();
            }
        });
    }
}
