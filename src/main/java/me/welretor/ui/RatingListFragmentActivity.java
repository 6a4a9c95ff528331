/*
 * Hosts a RatingListFragment for an Item passed in the "item" extra, titles the screen with the
 * item's name and makes the up button close the screen; without the extra the activity finishes at
 * once.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Item;

public class RatingListFragmentActivity extends TabFragmentActivity
{
    public static Intent createIntent(Context context, Item item)
    {
        // The "item" key must match the key read in onCreate, and the Item travels as a
        // Serializable extra.
        Intent i = new Intent(context,RatingListFragmentActivity.class);
        i.putExtra("item", item);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("item"))
        {
            Item item = (Item) extras.getSerializable("item");
            // Only on first creation; after recreation the fragment manager restores the earlier
            // fragment, and adding another would show two.
            if(savedInstanceState == null)
            {
                Fragment fragment = RatingListFragment.createFragment(item);
                showFragment(fragment);
            }

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(item.getName());
        }
        else
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        switch (id)
        {
            // The up button finishes this activity instead of navigating to a declared parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
