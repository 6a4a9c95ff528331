package me.welretor.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Lets the user crop an image to a square. The result (RESULT_OK) carries the cropped image's
 * uri as CropFragment.CROPPED_URI_KEY; Back or Up cancel.
 */
public class CropFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Activity activity, Uri imageUri) {
        Intent intent = new Intent(activity, CropFragmentActivity.class);
        intent.putExtra(CropFragment.IMAGE_URI_KEY, imageUri);
        return intent;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.crop_fragment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Uri imageUri = getIntent().getParcelableExtra(CropFragment.IMAGE_URI_KEY);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, CropFragment.createFragment(imageUri))
                    .commit();
        }
    }

    @Override
    protected void onLayoutInflated() {
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
