/*
 * Shows a full-screen splash image, clears saved menu state and hands startup work to
 * SplashScreenViewModel, then reacts to the states it publishes. On LOW_DISK it shows the low-disk
 * dialog. On FINISHED it opens onboarding and finishes itself. The view model's start runs only on
 * first creation, when savedInstanceState is null. A recreated activity, for example after
 * rotation, instead re-observes the view model it gets back from ViewModelProviders and receives
 * its latest state.
 */
package me.welretor.ui.splashscreen;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ImageView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.PicassoHelper;

@SuppressLint("Registered")
public class SplashScreenActivity extends AppCompatActivity implements Observer<SplashScreenViewModel.SplashState> {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Display the splash page
        setContentView(R.layout.splash_screen);
        ImageView mSplashImageView = findViewById(R.id.splash_view_image);

        // Scales the image to fit within the screen's pixel size while keeping its aspect ratio,
        // so it is not cropped.
        PicassoHelper.with(this)
                .load(R.drawable.splash_screen)
                .resize((int) Utils.getScreenWidthInPixels(this), (int) Utils.getScreenHeightInPixels(this))
                .centerInside()
                .into(mSplashImageView);


        // Clear out saved menu state
        StateManager.setMenuScrollPosition(this,0);
        StateManager.setMenuScrollPositionOffset(this,0);
        StateManager.setMenuSelectedItem(this,-1);

        SplashScreenViewModel splashScreenViewModel = ViewModelProviders.of(this).get(SplashScreenViewModel.class);
        if(savedInstanceState == null){
            splashScreenViewModel.start(this);

        }
        // LiveData gives a new observer its latest value, so after recreation a LOW_DISK state
        // calls createAndShow again, and the tag check there stops a second dialog.
        splashScreenViewModel.getState().observe(this,this);




    }




    protected void startOnboarding() {
        // Opened from a mailed sign-in link, onboarding signs in with the link's code.
        Uri link = getIntent().getData();
        // A link such as one ending in "?code=abc" gives "abc". With no data or no code parameter,
        // code is null and plain onboarding starts.
        String code = link == null ? null : link.getQueryParameter("code");
        Intent intent = code == null ? new Intent(this, OnboardingFlowActivity.class) : OnboardingFlowActivity.createIntent(this, code);
        startActivity(intent);
        // Finishing keeps the splash screen out of the back stack, so Back from onboarding does
        // not return here.
        finish();
    }

    @Override
    public void onChanged(@Nullable SplashScreenViewModel.SplashState splashState) {
        // WAITING has no case, so that state and null both leave the screen as it is.
        if(splashState != null) {
            switch (splashState) {
                case LOW_DISK:
                    LowDiskSpaceDialog.createAndShow(getSupportFragmentManager());
                    break;
                case FINISHED:
                    startOnboarding();
                    break;
            }
        }
    }




}
