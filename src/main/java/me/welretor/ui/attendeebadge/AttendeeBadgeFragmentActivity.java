/*
 * Hosts AttendeeBadgeFragment as its only pane. It carries the "ARGS" string from the launching
 * intent into the fragment's arguments, where it later selects the barcode format.
 */
package me.welretor.ui.attendeebadge;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class AttendeeBadgeFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String qrCodeUrl) {
        Intent intent = new Intent(context, AttendeeBadgeFragmentActivity.class);
        intent.putExtra("ARGS", qrCodeUrl);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // Without an intent the fragment gets null, which makes code generation fail with its
        // toast.
        String qrCodeUrl = getIntent() != null ? getIntent().getStringExtra("ARGS") : null;
        return AttendeeBadgeFragment.createInstance(qrCodeUrl);
    }

}
