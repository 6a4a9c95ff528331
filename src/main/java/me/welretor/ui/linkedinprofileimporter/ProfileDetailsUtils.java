/*
 * Manages a user's name, title, company and photo views for whichever screen owns them, and keeps
 * a done menu item in step with whether first and last name are filled. The caller must construct
 * it, call initialize or initializeForFragment to create the PhotoPicker, pass the views in
 * through the setters, optionally set a menu, and then call setupUI. Cropped or downloaded photos
 * go to uploadImage, which sends them to ImageUploadService and shows the local image at once. The
 * receiver from registerPhotoReceiver later stores the uploaded URL in the user and saves it
 * through StateManager. Required-field checks read a cloud config setting.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ImageUploadService;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.IImageDownloadedCallback;
import me.welretor.image.Utils;
import me.welretor.model.Image;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.PhotoPicker;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Manages the profile detail fields and picking and uploading the user's profile photo.
 */
public class ProfileDetailsUtils {
    private User mUser;
    private TextView mFirstName;
    private TextView mLastName;
    private TextView mTitle;
    private TextView mCompany;
    private CircularPersonView mProfilePhotoImageView;
    private Menu mMenu;
    private static final String TITLE_FIELD_SETTING = "title";
    private static final String COMPANY_FIELD_SETTING = "company";
    private PhotoPicker mPhotoPicker;
    private Fragment mFragment;
    private Activity mActivity;
    private BroadcastReceiver mPhotoUploadedReceiver;
    private boolean mFromLogin; // Determines if the user is coming from login flow
    /**
     * The fragment may be null when the helper serves an activity; in that case only initialize,
     * not initializeForFragment, should be called.
     */
    public ProfileDetailsUtils(User user, Activity activity, Fragment fragment, boolean fromLogin) {
        this.mUser = user;
        this.mFragment = fragment;
        this.mActivity = activity;
        this.mFromLogin = fromLogin;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenu(Menu menu) {
        this.mMenu = menu;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(@NonNull User user) {
        this.mUser = user;
    }

    public PhotoPicker getPhotoPicker() {
        return mPhotoPicker;
    }

    public void setPhotoPicker(@NonNull PhotoPicker photoPicker) {
        this.mPhotoPicker = photoPicker;
    }

    public TextView getFirstName() {
        return mFirstName;
    }

    public void setFirstName(@NonNull TextView mFirstName) {
        this.mFirstName = mFirstName;
    }

    public TextView getLastName() {
        return mLastName;
    }

    public void setLastName(@NonNull TextView lastName) {
        this.mLastName = lastName;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setTitle(@NonNull TextView title) {
        this.mTitle = title;
    }

    public TextView getCompany() {
        return mCompany;
    }

    public void setCompany(@NonNull TextView company) {
        this.mCompany = company;
    }

    public CircularPersonView getProfilePhotoImageView() {
        return mProfilePhotoImageView;
    }

    public void setProfilePhotoImageView(@NonNull CircularPersonView profilePhotoImageView) {
        this.mProfilePhotoImageView = profilePhotoImageView;
    }

    /**
     * Initialize photo picker
     */
    public void initialize() {
        // Either initializer routes the cropped image's URI to uploadImage. Until one has run,
        // getPhotoPicker returns null.
        this.mPhotoPicker = new PhotoPicker(mActivity, new PhotoPicker.CroppedPhotoHandler() {
            @Override
            public void handleCroppedPhoto(Uri imageUri) {
                uploadImage(imageUri);
            }
        });
    }

    /**
     * Initialize photo picker for fragment
     */
    public void initializeForFragment(){
        this.mPhotoPicker = new PhotoPicker(this.mFragment, new PhotoPicker.CroppedPhotoHandler() {
            @Override
            public void handleCroppedPhoto(Uri imageUri) {
                uploadImage(imageUri);
            }
        });
    }


    /**
     * The photo view, first name and last name must be set, because they are used here without
     * null checks; title and company are only read when set. Text watchers are attached only when
     * a menu exists, since they update its done item.
     */
    public void setupUI() {
        String firstNameText = null;
        String lastNameText = null;
        String titleText = null;
        String companyText = null;


        if (this.mFirstName != null) {
            firstNameText = this.mFirstName.getText().toString();
        }

        if (this.mLastName != null) {
            lastNameText = this.mLastName.getText().toString();
        }

        if (this.mTitle != null) {
            titleText = this.mTitle.getText().toString();
        }

        if (this.mCompany != null) {
            companyText = this.mCompany.getText().toString();
        }


        // With a menu present, all four text views must be non-null.
        if (this.mMenu != null) {
            mFirstName.addTextChangedListener(new ProfileTextWatcher("enterFirstNameTextField"));
            mLastName.addTextChangedListener(new ProfileTextWatcher("enterLastNameTextField"));
            mTitle.addTextChangedListener(new ProfileTextWatcher("enterTitleTextField"));
            mCompany.addTextChangedListener(new ProfileTextWatcher("enterCompanyTextField"));
        }

        // The click listener is attached only if the view is already clickable at this point.
        if (this.mProfilePhotoImageView.isClickable()) {
            this.mProfilePhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MetricBuilder metricBuilder = MetricBuilder.create()
                                                               .setMetricType("action")
                                                               .setIdentifier("changeProfilePhotoButton")
                                                               .addMetadata("View", "profileFiller");
                    addInitialLoginMetric(metricBuilder);
                    metricBuilder.track();
                    mPhotoPicker.showSelectPhotoDialog("cancelProfilePhotoAction", MetricBuilder.create()
                                                                                                 .addMetadata("View", "profileFiller"));
                }
            });
        }

        // The text captured above is written back after the watchers are attached, so these calls
        // pass through any watchers added above.
        if (firstNameText != null) {
            this.mFirstName.setText(firstNameText);
        }

        if (lastNameText != null) {
            this.mLastName.setText(lastNameText);
        }

        if (titleText != null) {
            this.mTitle.setText(titleText);
        }

        if (companyText != null) {
            this.mCompany.setText(companyText);
        }

        // For example, first "Ann" and last "  " gives false because the trimmed last name is
        // empty, so the done item is hidden and disabled.
        setUpMenu(areRequiredFieldsFilled());

    }

    /**
     * Handle on activity result for photo picker
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        this.mPhotoPicker.handleOnActivityResult(requestCode, resultCode, data);
    }


    public void registerPhotoReceiver() {

        this.mPhotoUploadedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without this extra, or with a null image, still refreshes the photo
                // view from the user's current URL.
                if (intent.hasExtra("photoUploadResult")) {
                    Image profilePhoto = (Image) intent.getSerializableExtra("photoUploadResult");

                    if (profilePhoto != null) {
                        mUser.setImageUrl(profilePhoto.getUrl()); // Save the uploaded photo's url in the user
                        // Saves the updated user with the current password token, so the new URL
                        // lasts beyond this screen.
                        StateManager.updateUser(mActivity, mUser, StateManager.getPasswordToken(mActivity));
                    }
                }

                //Display the photo from the user's image url.
                mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
            }
        };

        // Each call creates a new receiver and overwrites the field, so every register needs a
        // matching unRegister, as the activity does in onResume and onPause.
        IntentFilter filter = new IntentFilter("me.welretor.photo_uploaded");
        mActivity.registerReceiver(mPhotoUploadedReceiver, filter);
    }


    public void unRegisterPhotoReceiver() {
        // The null check covers an unregister that runs before any register.
        if (this.mPhotoUploadedReceiver != null) {
            this.mActivity.unregisterReceiver(mPhotoUploadedReceiver);
        }
    }

    /**
     * Unlike initUI, this copies all four values even when they are blank.
     */
    public void updateProfileDetails() {
        mFirstName.setText(mUser.getFirstName());
        mLastName.setText(mUser.getLastName());
        mTitle.setText(mUser.getTitle());
        mCompany.setText(mUser.getCompany());
    }

    public boolean isTitleFieldRequired() {
        return isFieldRequired(TITLE_FIELD_SETTING);
    }

    public boolean isCompanyFieldRequired() {
        return isFieldRequired(COMPANY_FIELD_SETTING);
    }

    public boolean isFieldRequired(String fieldName) {
        // The setting is lowercased with a fixed locale and then matched as a substring. For
        // example, "Title,Company" becomes "title,company", which contains "title", so the result
        // is true. Any value containing the word matches.
        String settingValue = CloudConfigFileManager.getSetting(mActivity, CloudConfigSetting.REQUIRED_FIELDS_FOR_REGISTRATION).toLowerCase(Locale.US);
        return settingValue.contains(fieldName);
    }

    public boolean areRequiredFieldsFilled() {
        // Trimming means whitespace-only text counts as empty. Title and company never affect this
        // result.
        return this.mFirstName.getText().toString().trim().length() > 0
                && this.mLastName.getText().toString().trim().length() > 0;
    }

    /**
     * Downloads the user's current image and uploads it as the profile photo
     */
    public void updateProfilePic() {
        // Downloads from the user's current image URL while showing a progress message. A null
        // download result skips the upload without any message.
        DownloadImageTask downloadImageTask = new DownloadImageTask(this.mActivity, this.mActivity.getString(R.string.downloading_image_));
        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
            @Override
            public void imageDownloaded(Uri downloadedImageUri) {
                if (downloadedImageUri != null) {
                    uploadImage(downloadedImageUri);
                }
            }
        });
        downloadImageTask.execute(mUser.getImageUrl());
    }

    /**
     * Shows and enables, or hides and disables, the done menu item.
     */
    private void setUpMenu(boolean isEnabled) {
        // Does nothing without a menu. The menu must contain the action_done item.
        if (mMenu != null) {
            MenuItem menuitem = mMenu.findItem(R.id.action_done);
            menuitem.setVisible(isEnabled);
            menuitem.setEnabled(isEnabled);
        }
    }

    /**
     * Uploads the image to ImageUploadService and updates the circular person view to show the image
     */
    private void uploadImage(Uri imageUri) {
        Uri uri = imageUri;
        // Content URIs are resolved to a path-based URI before upload, while other schemes pass
        // through unchanged. If resolution returns null, a toast is shown and nothing is uploaded.
        if (uri != null && uri.getScheme() != null && "content".equalsIgnoreCase(uri.getScheme())) {
            uri = Utils.getRealPathFromURI(mActivity, uri);
        }

        if (uri == null) {
            Toast.makeText(mActivity, R.string.error_uploading_photo, Toast.LENGTH_SHORT).show();
        } else {
            // The user's id is turned into a string by concatenating it with an empty string.
            ImageUploadService.uploadProfilePhotos(mActivity, "" + mUser.getId(), uri);
        }

        // The view shows the original local URI whatever the upload outcome, until the upload
        // broadcast replaces it with the server URL. imageUri must be non-null here because
        // toString is called on it.
        mUser.setImageUrl(imageUri.toString());
        mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
    }

    private void initUI() {
        // Only non-blank user values overwrite the fields, so text already present is kept when
        // the user lacks a value.
        if (StringUtils.isNotBlank(mUser.getFirstName())) {
            mFirstName.setText(mUser.getFirstName());
        }
        if (StringUtils.isNotBlank(mUser.getLastName())) {
            mLastName.setText(mUser.getLastName());
        }
        if (StringUtils.isNotBlank(mUser.getTitle())) {
            mTitle.setText(mUser.getTitle());
        }
        if (StringUtils.isNotBlank(mUser.getCompany())) {
            mCompany.setText(mUser.getCompany());
        }

        mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
        mProfilePhotoImageView.shouldHandleClicks(false);

        setUpMenu(areRequiredFieldsFilled());
    }

    private void addInitialLoginMetric(MetricBuilder metricBuilder) {
        // InitialLogin metadata is added only for the login flow, that is, when the activity
        // passed fromLogin true.
        if (mFromLogin) {
            metricBuilder
                    .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mActivity).getInitialLogin());
        }
    }

    /**
     * One watcher per field. It records that field's action metric on the first edit and shows or
     * hides the done item as the required fields fill or empty.
     */
    private class ProfileTextWatcher implements TextWatcher {

        private String mAction;
        private boolean isTracked = false;
        public ProfileTextWatcher(String action) {
            mAction = action;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // isTracked limits the metric to once per watcher instance, and a blank action records
            // nothing.
            if (!isTracked && StringUtils.isNotBlank(mAction)) {
                trackProfileFillAction();
                isTracked = true;
            }

        }


        @Override
        public void afterTextChanged(Editable s) {
            // mMenu is non-null here because setupUI attaches watchers only when a menu is set.
            // setUpMenu runs only when the state flips. For example, with first name "A" and the
            // done item disabled, typing "B" into last name makes the fields filled, so the item
            // is enabled.
            MenuItem menuItem = mMenu.findItem(R.id.action_done);
            if (menuItem != null) {
                if (areRequiredFieldsFilled() && !menuItem.isEnabled()) {
                    setUpMenu(true);
                } else if (!areRequiredFieldsFilled() && menuItem.isEnabled()) {
                    setUpMenu(false);
                }
            }
        }


        private void trackProfileFillAction() {
            MetricBuilder metricBuilder = MetricBuilder.create()
                                                       .setMetricType("action")
                                                       .setIdentifier(mAction)
                                                       .addMetadata("View", "profileFiller");
            addInitialLoginMetric(metricBuilder);
            metricBuilder.track();
        }

    }
}
