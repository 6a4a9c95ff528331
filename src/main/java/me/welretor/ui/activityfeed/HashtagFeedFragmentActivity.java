/*
 * Hosts a feed fragment filtered by a string passed in the starting intent, and lets the user
 * bookmark that filter. createIntent stores the filter under "filter", and onCreate injects
 * dependencies, reads the filter back and adds the fragment on a fresh start. The bookmark menu
 * item queues a BookMarkerJob with the same filter on the injected job manager, so injection in
 * onCreate has to happen before any menu use.
 */
package me.welretor.ui.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.cache.UserContextCache;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;

public class HashtagFeedFragmentActivity extends TabFragmentActivity {

  private String mFilter;
  @Inject UserContextCache mUserContextCache;
  @Inject ApiJobManager mApiJobManager;

  /**
   * Creates an intent with the proper data for starting this activity
   *
   * @return The intent used to start an instance of this activity.
   */
  public static Intent createIntent(Context context, String filter)
  {
    Intent intent = new Intent(context, HashtagFeedFragmentActivity.class);
    intent.putExtra("filter", filter);
    return intent;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WelreTorApplication app = (WelreTorApplication)getApplication();
    // Fills the @Inject fields; mApiJobManager stays null until this runs.
    app.appComponent().inject(this);

    // Read on every create, including recreation, so mFilter is set again after a configuration
    // change even though the fragment is not re-added.
    mFilter = getIntent().getExtras().getString("filter");

    // Added only on a fresh create; after a configuration change the fragment manager restores
    // the existing fragment in root_container.
    if (savedInstanceState == null) {
      Fragment frag = HashtagFeedFragment.createFragment(mFilter);
      getSupportFragmentManager().beginTransaction().add(R.id.root_container, frag).commit();
    }
  }


 @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home finishes the screen and the bookmark item queues its job, and both report the item as
    // handled. Any other item is passed to the superclass.
    boolean result = true;
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.menu_bookmark) {
        mApiJobManager.addJobInBackground(new BookMarkerJob(mFilter));
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override
   public boolean onCreateOptionsMenu(Menu menu) {
     super.onCreateOptionsMenu(menu);

     // Returning true keeps the menu displayed. This method adds no items itself.
     return true;
   }

  /**
   * Replaces the injected cache with the one supplied by the caller.
   */
  protected void setUserContextCache(UserContextCache userContextCache) {
   mUserContextCache = userContextCache;
  }
}
