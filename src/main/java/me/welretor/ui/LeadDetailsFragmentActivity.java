/*
 * Carries a lead id and id type through an intent into the LeadDetailsFragment it shows;
 * createIntent writes the extras that onCreatePane reads back under the same keys.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the details of one scanned lead.
 */
public class LeadDetailsFragmentActivity extends TabFragmentActivity {

    private static final String EXTRA_LEAD_ID = "leadId";
    private static final String EXTRA_ID_TYPE = "idType";

    /**
     * @param idType LeadDetailsFragment.ID_TYPE_SERVER (0) or ID_TYPE_TEMP (1)
     */
    public static Intent createIntent(Context context, String leadId, int idType) {
        Intent intent = new Intent(context, LeadDetailsFragmentActivity.class);
        intent.putExtra(EXTRA_LEAD_ID, leadId);
        intent.putExtra(EXTRA_ID_TYPE, idType);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // An intent without an id type falls back to ID_TYPE_SERVER, so the id is looked up as a
        // server id.
        return LeadDetailsFragment.createInstance(getIntent().getStringExtra(EXTRA_LEAD_ID),
                getIntent().getIntExtra(EXTRA_ID_TYPE, LeadDetailsFragment.ID_TYPE_SERVER));
    }
}
