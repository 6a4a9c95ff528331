/*
 * Shows one profile image full screen, taking its URL from the hosting activity's intent extra
 * under IMAGE_URL_KEY. onCreateView inflates and binds the image view, rewrites a non-blank URL to
 * its full-scale form and loads it scaled to fit inside the view.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class FullProfileImageFragment extends BaseFragment {

    /**
     * Key the launching intent must use; it is read from the activity's intent, not from fragment
     * arguments.
     */
    public static final String IMAGE_URL_KEY = "imageurl";

    private Context mContext;

    @BindView(R.id.gallery_image_view) ImageView mImageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_profile_image_fragment, container, false);
        ButterKnife.bind(this, view);

        String imageUrl = getActivity().getIntent().getStringExtra(IMAGE_URL_KEY);
        // A blank or absent URL leaves the image view empty and skips loading.
        if (StringUtils.isNotBlank(imageUrl)) {
            imageUrl = Utils.formatFullScaleImageSizeUrl(imageUrl, mContext);
            loadImage(imageUrl);
        }

        return view;
    }

    private void loadImage(String imageUrl) {
        try {
            // fit() waits for the view's measured size, and centerInside() scales the image to fit
            // inside it without cropping.
            PicassoHelper.with(mContext)
                    .load(imageUrl)
                    .fit()
                    .centerInside()
                    .into(mImageView);
        } catch (IllegalArgumentException e) {   //Only happens when imageUrl is null
            // Errors of this kind are logged instead of crashing view creation.
            DDLog.e("Image URL is null", e);
        }
    }
}
