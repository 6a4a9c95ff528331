/*
 * Displays one collateral name. A tap queues a background email job, shows a short toast and
 * tracks an action metric. The job manager comes from the application's Dagger component during
 * construction.
 */
package me.welretor.ui.exhibitor.collateral;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.spec.Collateral;
import me.welretor.job.ApiJobManager;
import me.welretor.job.EmailCollateralJob;

/**
 * Row of the collateral card: the collateral's name; a tap queues an email of it to the user.
 */
public class CollateralItemRow extends LinearLayout {

    @Inject
    ApiJobManager mApiJobManager;

    private final TextView mNameView;

    public CollateralItemRow(Context context) {
        super(context);
        // Injection must run before setData, because the click listener uses mApiJobManager.
        WelreTorApplication.getInstance().appComponent().inject(this);
        inflate(context, R.layout.collateral_item_row, this);
        mNameView = (TextView) findViewById(R.id.collateral_item_row_name);
    }

    /**
     * Calling it again replaces the listener, so a reused row sends the collateral it was last
     * given.
     */
    public void setData(final Collateral collateral, final String itemId, final String exhibitorUID) {
        mNameView.setText(collateral.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The job is only queued here, and addJobInBackground returns without waiting for
                // it to run.
                mApiJobManager.addJobInBackground(new EmailCollateralJob(exhibitorUID, collateral.getCollateralID()));
                // The toast confirms the queuing, not the delivery of the email.
                Toast.makeText(getContext(), R.string.collateral_email_queued, Toast.LENGTH_SHORT).show();
                MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("exhibitorProfileButton")
                        .addMetadata("ItemId", itemId)
                        .addMetadata("Type", "collateral")
                        .addMetadata("CollateralId", collateral.getCollateralID())
                        .track();
            }
        });
    }
}
