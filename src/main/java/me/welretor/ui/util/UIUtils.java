package me.welretor.ui.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.IOException;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Helpers for the event's colours, drawables, dimensions, the keyboard and small intents.
 */
public class UIUtils {

    private static final long ROTATION_DURATION = 200;

    private UIUtils() {
    }

    /**
     * The event's primary colour, or the app's when the event has none.
     */
    public static int getPrimaryColor(Context context) {
        return getCustomColor(StateManager.getPrimaryColor(context), R.color.material_color_primary, context);
    }

    /**
     * The event's icon colour is used as accent, or the app's accent when the event has none.
     */
    public static int getAccentColor(Context context) {
        return getCustomColor(StateManager.getIconColor(context), R.color.material_color_accent, context);
    }

    /**
     * Parses a colour from the event config, with or without the leading '#'. A missing or
     * unreadable value gives the default colour resource.
     */
    public static int getCustomColor(String color, @ColorRes int defaultColor, Context context) {
        if (StringUtils.isNotBlank(color)) {
            String value = color.trim();
            try {
                return Color.parseColor(value.startsWith("#") ? value : "#" + value);
            } catch (IllegalArgumentException e) {
                DDLog.e("Unreadable colour " + color, e);
            }
        }
        return ContextCompat.getColor(context, defaultColor);
    }

    /**
     * The primary colour with its brightness multiplied by factor, e.g. 0.9f for a pressed state.
     */
    public static int getDarkerPrimaryColorWithHSB(Context context, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(getPrimaryColor(context), hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    /**
     * The drawable tinted with color. Drawables from the same resource share their state, so this
     * tints every use of it; see colorImageDrawablesAndMutate.
     */
    public static Drawable colorImageDrawables(@DrawableRes int drawableId, Context context, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Like colorImageDrawables, on a private copy, so other uses of the resource keep their colour.
     */
    public static Drawable colorImageDrawablesAndMutate(@DrawableRes int drawableId, Context context, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tints the compound drawables (left, top, right, bottom) of the text view.
     */
    public static void updateTextViewDrawableTint(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, @DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static int convertDPtoPX(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the view's margins, given in dp. The view must sit in a layout with margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        Context context = view.getContext();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(convertDPtoPX(left, context), convertDPtoPX(top, context),
                convertDPtoPX(right, context), convertDPtoPX(bottom, context));
        view.setLayoutParams(params);
    }

    /**
     * Animates the size changes of the group's children as well as their appearing and going.
     */
    public static void setAnimateLayoutTransitionChanges(ViewGroup viewGroup) {
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        viewGroup.setLayoutTransition(layoutTransition);
    }

    /**
     * Turns a view upside down, and keeps it so.
     */
    public static Animation getNormalToInvertedRotationAnimation() {
        return getRotationAnimation(0, 180);
    }

    public static Animation getInvertedToNormalRotationAnimation() {
        return getRotationAnimation(180, 360);
    }

    private static Animation getRotationAnimation(float from, float to) {
        RotateAnimation animation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ROTATION_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    public static void showSnackBar(String message, Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(view);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True while the fragment is attached to a running activity, so it may touch views and the
     * activity.
     */
    public static boolean isFragmentInValidState(Fragment fragment) {
        return fragment.isAdded() && !fragment.isRemoving() && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing();
    }

    public static boolean isActivityInValidState(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Before Android 4.2 a JavaScript interface exposes the whole app to the page, so sign-in
     * pages may not use one there.
     */
    public static boolean isTwitterOffForSecurity(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * An email intent; subject, body and cc are left out when null.
     */
    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    /**
     * Maker, model and Android version, for support emails.
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The rotation in degrees that the media store records for the image, 0 when it records none.
     */
    public static int getOrientation(Context context, Uri imageUri) {
        Cursor cursor = context.getContentResolver().query(imageUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the image file (a path or a file://
     * url). The bitmap comes back unchanged when no turn is needed or the file has no readable
     * EXIF data.
     *
     * @param recycleOriginal recycle the given bitmap once a turned copy is made; only for bitmaps
     *                        nothing else holds
     */
    public static Bitmap correctImageOrientation(String imagePath, Bitmap bitmap, boolean recycleOriginal) {
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try {
            String path = imagePath.startsWith("file://") ? Uri.parse(imagePath).getPath() : imagePath;
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycleOriginal && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
