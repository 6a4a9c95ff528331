package me.welretor.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks the user for a line of free text (a message, a review comment) in a dialog and hands it to
 * onTextCollected when the user confirms; cancelling hands over nothing.
 */
public class TextCollector {

    private final Context mContext;

    public TextCollector(Context context) {
        mContext = context;
    }

    /**
     * Needs an activity context, since it shows a dialog.
     */
    public void show(@StringRes int title, @StringRes int doneButton, @StringRes int cancelButton) {
        // A new field for each show call, so each positive-button listener reads the text of its
        // own dialog only.
        final EditText input = new EditText(mContext);
        // Multi-line lets the user enter line breaks, and each sentence starts with a capital
        // letter.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Cancelling or dismissing the dialog never calls onTextCollected.
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(doneButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty string when the user confirms without typing. It is never null.
                        onTextCollected(input.getText().toString());
                    }
                })
                .setNegativeButton(cancelButton, null)
                .show();
    }

    /**
     * Subclasses act on the text; this base does nothing with it.
     */
    protected void onTextCollected(String text) {
    }
}
