package me.welretor.ui.attendeebadge;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class AttendeeBadgeFragment extends BaseFragment {
    private static final String LOG_TAG = LogUtils.getTag(AttendeeBadgeFragment.class);
    public static final String ATTENDEE_BADGE_IN_APP_PREFIX = "dd://";
    /**
     * Side length of the square code as a percentage of screen height; a 1920 px tall screen gives
     * 1920 * 70 / 100 = 1344 px.
     */
    private static final int HEIGHT_CODE_PERCENT = 70;

    @BindView(R.id.attendee_badge_code_image)
    ImageView mCodeImage;
    @BindView(R.id.attendee_badge_event_name)
    TextView mEventNameTextView;
    @BindView(R.id.attendee_badge_attendee_name)
    TextView mUserNameTextView;
    @BindView(R.id.attendee_badge_attendee_identifier)
    TextView mUserIdentifierTextView;

    private User mUser;
    /**
     * Window brightness captured in onResume so that onPause can put it back.
     */
    private float mInitialBrightness;

    /**
     * The string is stored under "ARGS" and is read only to choose the barcode format. A null
     * value ends in the NullPointerException branch of generateCode, which logs the error and
     * shows a toast instead of the code.
     */
    public static AttendeeBadgeFragment createInstance(String qrCodeUrl) {
        AttendeeBadgeFragment viewFragment = new AttendeeBadgeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", qrCodeUrl);
        viewFragment.setArguments(bundle);
        return viewFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Storing must come before the adjustment, or the stored value would already be 1 and
        // onPause could not restore the earlier brightness.
        storeScreenBrightness();
        adjustScreenBrightness(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reapplies the value captured by storeScreenBrightness in the last onResume.
        restoreInitialScreenBrightness();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendee_badge_layout, container, false);
        ButterKnife.bind(this, view);
        // The texts below and generateCode all read this user, so it must be available before the
        // view is built.
        mUser = StateManager.getUser(getActivity());

        mUserIdentifierTextView.setText(mUser.getUserIdentifierId());
        mUserNameTextView.setText(mUser.createFullUserNameString());
        mEventNameTextView.setText(EventConfigManager.getInstance(getActivity()).getEventConfig().getName());
        // Runs after ButterKnife.bind because generateCode writes into mCodeImage.
        generateCode(mUser);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The screen height, and with it the code size, changes on rotation. Any other orientation
        // value, such as undefined, keeps the existing image.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            generateCode(mUser);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void generateCode(User user) {
        // The multiplication happens before the division so the integer math keeps precision;
        // dividing 70 by 100 first would give 0.
        int displaySize = (int) Utils.getScreenHeightInPixels(getActivity());

        //code should be a percentage of the screen height
        displaySize = displaySize * HEIGHT_CODE_PERCENT / 100;

        // Covers WriterException from encoding and NullPointerException, for example from a null
        // "ARGS" string. On either failure it logs, shows a toast and leaves the image view as it
        // was.
        try {
            BarcodeFormat bcFormat = getBarCodeFormat(getArguments().getString("ARGS"));
            String stringCode = ATTENDEE_BADGE_IN_APP_PREFIX + user.getUserIdentifierId();
            Bitmap bitmap = createCodeImage(stringCode, bcFormat, displaySize);
            mCodeImage.setImageBitmap(bitmap);
        } catch (WriterException | NullPointerException e) {
            DDLog.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), "Failed to generate user badge. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is a case-insensitive substring test. "...?TYPE=128" selects CODE_128, and so does
     * "type=1280". Any string without "type=128" selects QR_CODE.
     */
    private BarcodeFormat getBarCodeFormat(String qrCodeUrl) {
        return qrCodeUrl.toLowerCase().contains("type=128") ?
                BarcodeFormat.CODE_128 :
                BarcodeFormat.QR_CODE;
    }

    /**
     * displaySize is requested as both width and height, but the bitmap takes its dimensions from
     * the returned matrix.
     */
    private Bitmap createCodeImage(String string, BarcodeFormat format, int displaySize) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        // Tells the encoder to treat the text as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(string, format, displaySize, displaySize, hints);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            // The pixel array is row-major, so row y starts at index y * width. Set modules become
            // opaque black and unset modules become opaque white.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void storeScreenBrightness() {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        mInitialBrightness = layoutParams.screenBrightness;
    }

    /**
     * Writes window-level brightness in the 0 to 1 range, where 1 is full; the system brightness
     * setting is not changed.
     */
    private void adjustScreenBrightness(@FloatRange(from = 0, to = 1) float brightness) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    private void restoreInitialScreenBrightness() {
        adjustScreenBrightness(mInitialBrightness);
    }
}
