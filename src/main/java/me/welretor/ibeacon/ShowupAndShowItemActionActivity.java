package me.welretor.ibeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Screenless step behind a "you are at this session" tap: records the user's showup at the item,
 * then opens the item when asked to, and closes.
 */
public class ShowupAndShowItemActionActivity extends Activity {

    private static final String EXTRA_ITEM_ID = "itemId";
    private static final String EXTRA_SHOW_ITEM = "showItem";

    /**
     * Records the showup only.
     */
    public static Intent createIntent(Context context, String itemId) {
        return createIntent(context, itemId, false);
    }

    public static Intent createIntent(Context context, String itemId, boolean showItem) {
        Intent intent = new Intent(context, ShowupAndShowItemActionActivity.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_SHOW_ITEM, showItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        boolean showItem = getIntent().getBooleanExtra(EXTRA_SHOW_ITEM, false);
        ServerApi.createSoftShowup(itemId);
        MetricBuilder.create().setMetricType("action").setIdentifier("showup")
                .addMetadata("ItemId", itemId).track();
        if (showItem) {
            startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, this));
        } else {
            Toast.makeText(this, R.string.showup_recorded, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
