/*
 * Shows a non-cancelable error dialog saying disk space is low, through static helpers that find
 * the dialog by its fragment tag. createAndShow skips showing when a fragment with that tag is
 * already registered, and dismiss closes whichever one it finds. The dialog always has a button
 * that finishes the host activity. On API 25 (N_MR1) and up it adds a second button that finishes
 * the activity and opens the system storage-management screen.
 */
package me.welretor.ui.splashscreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import me.welretor.R;

public class LowDiskSpaceDialog extends DialogFragment {
    private static final String TAG = "LowDiskSpaceDialog";



    /**
     * Skips creating a new dialog when one is already found under TAG, such as a copy the fragment
     * manager restored after rotation.
     */
    public static void createAndShow(FragmentManager fragmentManager) {
        LowDiskSpaceDialog dialog = (LowDiskSpaceDialog) fragmentManager.findFragmentByTag(TAG);
        if (dialog == null) {
            LowDiskSpaceDialog dialogFragment = new LowDiskSpaceDialog();
            dialogFragment.show(fragmentManager, TAG);
        }
    }
    /**
     * Does nothing when no dialog with TAG is registered.
     */
    public static void dismiss(FragmentManager fragmentManager) {
        LowDiskSpaceDialog dialog = (LowDiskSpaceDialog) fragmentManager.findFragmentByTag(TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.low_disk_space_error)
                .setNegativeButton(R.string.Dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss ends the whole host activity, not just the dialog, so the app
                        // does not go on with too little space.
                        getActivity().finish();
                    }
                }).setTitle(R.string.Error);
        // Back presses and outside touches do not close the dialog, so the user must pick one of
        // its buttons.
        setCancelable(false);

        // ACTION_MANAGE_STORAGE exists only from API 25, so older devices get only the Dismiss
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            builder.setPositiveButton(R.string.Free_Space, new DialogInterface.OnClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().finish();
                    startActivity(new Intent(StorageManager.ACTION_MANAGE_STORAGE));
                }
            });
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
