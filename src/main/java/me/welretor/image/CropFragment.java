/*
 * Shows an image from a URI in a crop view locked to a square and returns the cropped result to
 * the hosting activity. The source URI travels in the fragment arguments from createFragment to
 * onCreate. onPrepareOptionsMenu disables the Done item and starts a Picasso load sized to the
 * display; the Target callback then installs the bitmap and re-enables Done. Choosing Done saves
 * the crop to the media store, puts the resulting URI under CROPPED_URI_KEY and finishes the
 * activity with RESULT_OK. A failed load finishes it with RESULT_CANCELED.
 */
package me.welretor.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.edmodo.cropper.CropImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;

import me.welretor.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.PicassoHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class CropFragment extends BaseFragment {

    /**
     * Argument key under which createFragment stores the source Uri and onCreate reads it back.
     */
    public static final String IMAGE_URI_KEY = "imageuri";
    /**
     * Result extra key for the cropped image Uri; its value can be null when saving fails.
     */
    public static final String CROPPED_URI_KEY = "croppedimageuri";

    @BindView (R.id.crop_image_view)
    CropImageView mCropImageView;

    private Uri                    mImageUri;
    private MenuItem               mDoneMenuItem;
    /**
     * Captured in onAttach and used for the Picasso load and for the ContentResolver when saving.
     */
    private Context                mContext;

    public static Fragment createFragment (Uri imageURI) {
        Bundle args = new Bundle();
        args.putParcelable(IMAGE_URI_KEY, imageURI);
        CropFragment cropHomeFragment = new CropFragment();
        cropHomeFragment.setArguments(args);
        return cropHomeFragment;
    }


    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires the arguments set by createFragment, because getArguments is null without them.
        mImageUri = args.getParcelable(IMAGE_URI_KEY);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called and the Done item
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cropper, container, false);
        // Binding assigns mCropImageView through CropFragment_ViewBinding, and the Target later
        // writes the loaded bitmap into that view.
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.crop_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);

        mDoneMenuItem = menu.findItem(R.id.crop_done_menu_item);
        // Done stays disabled until a bitmap arrives. Because this runs on every menu preparation,
        // each preparation disables Done again and starts another load.
        mDoneMenuItem.setEnabled(false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // centerInside with the screen size scales the image to fit inside both bounds. For
        // example, a 4000x3000 photo on a 1080x1920 screen uses factor min(0.27, 0.64) and becomes
        // 1080x810.
        PicassoHelper.with(mContext).load(mImageUri).resize(width, height).centerInside().into(target);
    }

    /**
     * Kept as a field because Picasso holds only a weak reference to a Target, and a local
     * instance could be collected before the load finishes.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded (Bitmap bitmap, Picasso.LoadedFrom from) {
            //Use the orientation-corrected bitmap when one is available
            Bitmap correctOrientationBitmap = UIUtils.correctImageOrientation(mImageUri.toString(), bitmap, false);
            if (correctOrientationBitmap != null) {
                mCropImageView.setImageBitmap(correctOrientationBitmap);
            } else {
                mCropImageView.setImageBitmap(bitmap);
            }
            // A fixed 1:1 ratio forces a square crop whatever the source shape.
            mCropImageView.setAspectRatio(1, 1);
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setVisibility(View.VISIBLE);
            // mDoneMenuItem is still null if the bitmap arrives before the menu has been prepared.
            if (mDoneMenuItem != null) {
                mDoneMenuItem.setEnabled(true);
            }
        }

        @Override
        public void onBitmapFailed (Exception e, Drawable errorDrawable) {
            // isAdded guards against getActivity returning null when the load fails after the
            // fragment has been detached.
            if (isAdded()) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }

        @Override
        public void onPrepareLoad (Drawable placeHolderDrawable) {

        }
    };

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean actionHandled;
        if (item.getItemId() == R.id.crop_done_menu_item) {
            Intent returnIntent = new Intent();
            // getUriFromCrop can return null; the extra then holds null while the result is still
            // RESULT_OK.
            returnIntent.putExtra(CROPPED_URI_KEY, getUriFromCrop());
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
            actionHandled = true;
        } else {
            actionHandled = super.onOptionsItemSelected(item);
        }
        return actionHandled;
    }

    private Uri getUriFromCrop() {
        Uri outputUri = null;
        if (mCropImageView != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap inImage = mCropImageView.getCroppedImage();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            //The saved image path may be null
            try {
                // insertImage stores the cropped bitmap in the device image collection with the
                // title "crop" and returns its URI string, or null on failure, which is why the
                // emptiness check follows.
                String savedImagePath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), inImage, "crop", null);
                if (StringUtils.isNotEmpty(savedImagePath)) {
                    outputUri = Utils.getRealPathFromURI(mContext, Uri.parse(savedImagePath));
                }
            } catch (Exception e) {
                // Any failure while saving is logged, and the method then returns null.
                DDLog.e(LogUtils.getTag(this.getClass()), "Error creating image file", e);
            }
        }
        return outputUri;
    }

    @Override
    public String getViewTrackerConstant () {
        return "crop";
    }

    @Override
    protected void trackFragmentView() {

    }
}
