/*
 * Composes and sends a check-in. onCreateView wires the photo view to the PhotoPicker. The picker
 * is created in onActivityCreated, and its crop handler stores the photo URI and shows it;
 * activity results and permission answers are forwarded to it. The send menu item calls
 * postUpdate, which disables sending and calls ServerApi.createCheckin. On success it fetches the
 * new feed post, starts the photo upload if a photo was chosen, and resets or closes the screen
 * through onPosted; on error it enables sending again.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.CheckinUploaderService;
import me.welretor.api.services.ResponseException;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.util.PhotoPicker;
import me.welretor.util.PicassoHelper;
import me.welretor.views.SocialAutoCompleteTextView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Posts an update (a check-in) to the activity feed: a text with mentions and an optional photo,
 * about the item given as "ARGS" when there is one. The photo is uploaded after the post, in the
 * background.
 */
public class UpdateFragment extends BaseFragment {

    private SocialAutoCompleteTextView mText;
    private ImageView mPhoto;
    private PhotoPicker mPhotoPicker;
    /**
     * Set only by the crop handler and cleared in onPosted; null means no photo is attached.
     */
    private Uri mPhotoUri;
    /**
     * Found in onCreateOptionsMenu; postUpdate and the request callbacks use it, so they assume
     * the menu has been created.
     */
    private MenuItem mSendItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_fragment, container, false);
        mText = (SocialAutoCompleteTextView) view.findViewById(R.id.update_text);
        mPhoto = (ImageView) view.findViewById(R.id.update_photo);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is made in onActivityCreated, which runs before this view can be
                // tapped.
                mPhotoPicker.showSelectPhotoDialog(null, null);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing argument bundle and a missing "TITLE" both fall back to the check-in title.
        String title = getArguments() != null ? getArguments().getString("TITLE") : null;
        setFlockActionBarTitle(title != null ? title : getString(R.string.check_in));
        mPhotoPicker = new PhotoPicker(this, new PhotoPicker.CroppedPhotoHandler() {
            @Override
            public void handleCroppedPhoto(Uri photoUri) {
                mPhotoUri = photoUri;
                PicassoHelper.with(getActivity()).load(photoUri).fit().centerCrop().into(mPhoto);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the picker can finish the pick-and-crop flow it began, which ends in
        // handleCroppedPhoto.
        mPhotoPicker.handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded without calling super, so only the picker reacts to permission answers.
        mPhotoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.compose_menu, menu);
        mSendItem = menu.findItem(R.id.menu_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            postUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A post needs a text or a photo.
     */
    private void postUpdate() {
        // Trimmed, so text made only of whitespace counts as no text.
        final String text = mText.getText().toString().trim();
        // Example: "   " with no photo returns here and sends no request; a photo alone is enough
        // to post.
        if (StringUtils.isEmpty(text) && mPhotoUri == null) {
            return;
        }
        // Disabled before the request so a second tap cannot post twice; only onError and onPosted
        // turn it back on.
        mSendItem.setEnabled(false);
        // The application context outlives this fragment, so the upload can still start if the
        // screen is gone by the time the result arrives.
        final Context context = getActivity().getApplicationContext();
        // Captured now, because onPosted or a new pick may change the field before the callback
        // runs.
        final Uri photoUri = mPhotoUri;
        // The item id under "ARGS" in the arguments, or null when there is none; it is passed to
        // createCheckin as is.
        String itemId = getArguments() != null ? getArguments().getString("ARGS") : null;
        ServerApi.createCheckin(itemId, text, mText.getMetadataTags(),
                new NetworkRequestProgressDialogCallback<ActivityFeedItem>(getActivity(), R.string.check_in) {
                    @Override
                    public void onResult(ApiResponse<ActivityFeedItem> response) {
                        // Stored, so the feed shows the new post.
                        ServerApi.getActivityFeedItem(response.getValue().getActivityId(), null);
                        if (photoUri != null) {
                            // The upload is keyed by the new post's activity id, so it can only
                            // start after the post exists.
                            CheckinUploaderService.start(context, response.getValue().getActivityId(), photoUri);
                        }
                        onPosted();
                    }

                    @Override
                    public void onError(ResponseException exception) {
                        // The fragment may have been removed while the request ran; in that case
                        // its menu item is left alone.
                        if (isAdded()) {
                            mSendItem.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * A screen of its own closes; the tab is emptied for the next post.
     */
    private void onPosted() {
        // A detached fragment has nothing to reset or close.
        if (!isAdded()) {
            return;
        }
        // Inside a TabFragmentActivity, such as UpdateFragmentActivity, the screen finishes.
        // Anywhere else the form is cleared: the text, the stored photo, the camera placeholder
        // icon, and sending is enabled again.
        if (getActivity() instanceof TabFragmentActivity) {
            getActivity().finish();
        } else {
            mText.setText(null);
            mPhotoUri = null;
            mPhoto.setImageResource(android.R.drawable.ic_menu_camera);
            mSendItem.setEnabled(true);
        }
    }
}
