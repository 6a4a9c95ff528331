/*
 * Lets the user pick an image from the library or take one with the camera, asking for the needed
 * runtime permissions first, then sends the chosen image through a crop screen and hands the final
 * Uri to a CroppedPhotoHandler. The dialog triggers one of two permission requests, and a grant,
 * reported through onRequestPermissionsResult or takeAction, starts the gallery or camera intent.
 * The owner must forward its activity results to handleOnActivityResult, which routes each request
 * code and, for gallery, camera or share results, starts the crop. mOutputFileUri is shared across
 * these steps: it holds the camera file, then the image being cropped, and it is the fallback when
 * cropping yields nothing.
 */
package me.welretor.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.CropFragmentActivity;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.IImageDownloadedCallback;
import me.welretor.image.Utils;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class PhotoPicker implements PermissionsManager.PermissionGrantedCallback {

    private Activity mActivity = null;
    /**
     * When set, intents are started from this fragment, so their results come back to the fragment
     * rather than to the activity.
     */
    private Fragment mFragment = null;
    /**
     * Holds the camera target file after launchTakePhoto and the image sent to crop after
     * cropImageOrHandle; the CROP_PICTURE branch falls back to it.
     */
    private Uri mOutputFileUri;
    private CroppedPhotoHandler mPhotoHandler;
    private boolean mCalledFromActivity;

    /**
     * Request codes passed to startActivityForResult and matched in handleOnActivityResult, so the
     * owner must route results with these codes back here.
     */
    public static final int SELECT_IMAGE = 9991;
    public static final int TAKE_PICTURE = 9992;
    public static final int CROP_PICTURE = 9993;
    public static final int SHARE_PICTURE = 9994;
    /**
     * Permission request codes: 123 is used for picking from the library (storage only), 124 for
     * the camera (camera plus storage).
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Receives the final image Uri: the cropped one, or the uncropped source when cropping returns
     * nothing or is cancelled.
     */
    public interface CroppedPhotoHandler {
        void handleCroppedPhoto(Uri photoUri);
    }

    public PhotoPicker(Activity activity, CroppedPhotoHandler handler) {
        mActivity = activity;
        mOutputFileUri = null;
        mPhotoHandler = handler;
        mCalledFromActivity =true;
    }

    /**
     * The fragment must already be attached, since its host activity is read once here and then
     * used for dialogs, resources and toasts.
     */
    public PhotoPicker(Fragment fragment, CroppedPhotoHandler handler) {
        this.mFragment = fragment;
        mOutputFileUri = null;
        mPhotoHandler = handler;
        mActivity = fragment.getActivity();
    }

    /**
     * Item 0 asks for storage access to pick from the library and item 1 asks for camera access.
     * trackingAction and metricBuilder are used only when the dialog is cancelled.
     */
    public void showSelectPhotoDialog(final String trackingAction, final MetricBuilder metricBuilder) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mActivity);
        alertbox.setTitle(R.string.image_select);
        alertbox.setItems(R.array.photo_dialog_items, new DialogInterface.OnClickListener() {
            // Click listener for alert box dialog item selection
            public void onClick(DialogInterface dialog, int which) {
                // Indexes must match the order of R.array.photo_dialog_items; any other index does
                // nothing.
                switch (which) {
                    case 0:
                        askMemoryCardPermission();
                        break;
                    case 1:
                        askCameraPermission();
                        break;
                }
            }
        });

        alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // A null or whitespace-only trackingAction skips tracking entirely.
                if (StringUtils.isNotBlank(trackingAction)) {
                    metricBuilder
                            .setMetricType("action")
                            .setIdentifier(trackingAction)
                            .track();

                    metricBuilder.track();
                }
            }
        });

        alertbox.show();
    }

    /**
     * Only the four request codes above are handled; any other code is ignored, and non-OK results
     * for SELECT_IMAGE, TAKE_PICTURE and SHARE_PICTURE do nothing. For an OK select result, data
     * must be non-null.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {

                Uri contentUri = data.getData();

                // Some pickers return no data Uri but put the Uri string in the action, so that
                // string is parsed as a fallback.
                if (contentUri == null && data.getAction() != null) {
                    contentUri = Uri.parse(data.getAction());
                }

                if (contentUri != null) {

                    // These columns are queried only to prove the Uri resolves to a row; their
                    // values are never read.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                    String filepath = contentUri.toString();

                    // Examining the URI
                    // Possible authorities for the contentUri: MediaProvider and MediaDocumentsProvider

                    if (filepath.startsWith("content://com.android.gallery3d.provider")) {
                        // use the com.google provider, not the com.android provider.
                        contentUri = Uri.parse(filepath.replace("com.android.gallery3d", "com.google.android.gallery3d"));
                    }

                    // These provider prefixes are matched against the original Uri string, and
                    // that same original string is what DownloadImageTask receives.
                    if (filepath.startsWith("content://com.sec.android.gallery3d.provider") ||
                            filepath.startsWith("content://com.google.android.gallery3d") ||
                            filepath.startsWith("content://com.google.android.apps.photos.content") ||
                            filepath.startsWith("content://com.android.providers.media.documents") ||
                            filepath.startsWith("content://com.google.android.apps.docs.storage")) {
                        // the user selected a downloadable photo, so we need to download it now
                        DownloadImageTask downloadImageTask = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_));
                        // The crop starts only once the download reports a local Uri.
                        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
                            @Override
                            public void imageDownloaded(Uri downloadedImageUri) {
                                cropImageOrHandle(downloadedImageUri);
                            }
                        });
                        downloadImageTask.execute(filepath);
                    } else if (filepath.startsWith("file:")) {
                        // A plain file uri can be handled directly.
                        cropImageOrHandle(contentUri);
                    } else {
                        // A cursor with at least one row starts the crop; an empty cursor is
                        // closed with no toast, while a null cursor shows the error toast.
                        Cursor cursor = mActivity.getContentResolver().query(contentUri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                cropImageOrHandle(contentUri);
                            }

                            cursor.close();

                        } else {
                            showErrorToast();
                        }
                    }
                } else {
                    showErrorToast();
                }
            }
        }
        else if(requestCode == TAKE_PICTURE){
            if (resultCode == Activity.RESULT_OK) {
                // mOutputFileUri was set by launchTakePhoto to the file the camera wrote into.
                if(mOutputFileUri!=null){
                    cropImageOrHandle(mOutputFileUri);
                }else{
                    showErrorToast();
                }
            }
        }
        else if(requestCode == CROP_PICTURE){
            if(resultCode == Activity.RESULT_OK){
                // Reads the result under the "croppedimageuri" extra; data and its extras must be
                // non-null here.
                Uri croppedImageUri = (Uri)data.getExtras().getParcelable("croppedimageuri");
                if(croppedImageUri==null){
                    // No cropped photo was returned. Let's at least use the uncropped version.
                    Toast.makeText(mActivity, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
                    // At this point mOutputFileUri is the Uri that cropImageOrHandle sent to crop,
                    // so the handler receives the original image.
                    mPhotoHandler.handleCroppedPhoto(mOutputFileUri);
                }else{
                    mPhotoHandler.handleCroppedPhoto(croppedImageUri);
                }
            }else{
                // A cancelled crop still delivers the source image if one was recorded.
                if(mOutputFileUri!=null){
                    // The user must have just canceled the crop activity. Let's just use the uncropped image
                    Toast.makeText(mActivity, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
                    mPhotoHandler.handleCroppedPhoto(mOutputFileUri);
                }
                //If mOutputFileUri is null, the user canceled the request.
            }
        }
        else if(requestCode == SHARE_PICTURE){
            if(resultCode == Activity.RESULT_OK){
                // The shared image Uri is read from EXTRA_STREAM in the result's extras.
                Uri sharedFileUri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
                if(sharedFileUri!=null){
                    cropImageOrHandle(sharedFileUri);
                }else{
                    showErrorToast();
                }
            }
        }
    }

    /**
     * Every permission missing from the result counts as granted, so only returned entries can
     * deny. For example, code 124 with permissions [CAMERA] and grantResults [PERMISSION_DENIED]
     * leaves storage granted but camera denied, so a snackbar is shown instead of the camera.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Map<String, Integer> perms = new HashMap<>();
        // Initial
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

        // Assumes grantResults is at least as long as permissions; each returned result overwrites
        // its default.
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Only read-storage and camera decide the outcome for the camera request.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    launchTakePhoto();
                } else {
                    UIUtils.showSnackBar(mActivity.getResources().getString(R.string.permission_denied), mActivity);
                }
                break;
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    launchSelectPhoto();
                } else {
                    UIUtils.showSnackBar(mActivity.getResources().getString(R.string.memory_card_permssion_denied), mActivity);
                }
                break;
        }
    }

    /**
     * Maps a granted permission request code to its launcher; unknown codes do nothing.
     */
    @Override
    public void takeAction(int permissionId) {
        switch (permissionId) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                launchSelectPhoto();
                break;
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                launchTakePhoto();
                break;
            default:
                break;
        }
    }

    @Override
    public void takeCancelAction(int permissionId) {

    }

    /**
     * Abstracts out the difference between whether a Fragment or Activity called
     * this object.
     */
    private void doCorrectStartActivityForResult(Intent intent, int requestCode) {
        // With a fragment, its onActivityResult receives the result and must pass it to
        // handleOnActivityResult.
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts the basic get content activity that allows the user to select from their photo library
     */
    private void launchSelectPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        doCorrectStartActivityForResult(intent, SELECT_IMAGE);
    }

    /**
     * Starts the camera activity
     */
    private void launchTakePhoto() {
        // The name carries the current time in milliseconds, as in user_photo_<millis>.jpg, so
        // each capture gets a new file.
        File photoFile = new File(Environment.getExternalStorageDirectory(), "user_photo_" + System.currentTimeMillis() + ".jpg");
        // The camera app receives a Uri from Utils for this file, while a plain file Uri for the
        // same file is kept for the later steps.
        Uri photoURI = Utils.getFileProviderUriWithFile(mActivity, photoFile);

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        doCorrectStartActivityForResult(intent, TAKE_PICTURE);

        // Set after the intent is started; the result arrives later, so the TAKE_PICTURE branch
        // sees this value.
        mOutputFileUri = Uri.fromFile(photoFile);
    }

    private void cropImageOrHandle(Uri contentUri) {
        // Recorded so the CROP_PICTURE branch can fall back to this source image.
        mOutputFileUri = contentUri;

        Intent intent = CropFragmentActivity.createIntent(mActivity, contentUri);
        doCorrectStartActivityForResult(intent, CROP_PICTURE);
    }

    private void showErrorToast() {
        Toast.makeText(mActivity, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests camera plus both storage permissions under code 124, each with its own label, and a
     * message explaining why.
     */
    private void askCameraPermission(){
        Map<String,String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(android.Manifest.permission.CAMERA,
                mActivity.getResources().getString(R.string.camera));
        permissionMessageMap.put(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                mActivity.getResources().getString(R.string.memory_card));
        permissionMessageMap.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "Camera");

        PermissionsManager.askMultiplePermissions(permissionMessageMap, mFragment, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, this,
                mActivity, mActivity.getString(R.string.request_take_picture_permission));
    }

    /**
     * Requests read and write storage under code 123; both use the memory card label.
     */
    private void askMemoryCardPermission(){
        Map<String,String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                mActivity.getResources().getString(R.string.memory_card));
        permissionMessageMap.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                mActivity.getResources().getString(R.string.memory_card));

        PermissionsManager.askMultiplePermissions(permissionMessageMap, mFragment, REQUEST_CODE_ASK_PERMISSIONS, this,
                mActivity, mActivity.getString(R.string.request_select_picture_permission));
    }

}
