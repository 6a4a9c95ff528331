/*
 * Shows one gallery image as a page. createInstance puts the url and full-screen flag in the
 * fragment arguments, and onAttach has the application component inject the fields. onCreateView
 * then inflates an ImageView, picks its scale type from the flag and loads the url into it through
 * PicassoHelper.
 */
package me.welretor.ui.image;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.job.ApiJobManager;
import me.welretor.ui.BaseFragment;
import me.welretor.util.PicassoHelper;

/**
 * One image of a swipeable gallery, filling the page (whole, in full screen; cropped to the page
 * otherwise).
 */
public class GalleryImageFragment extends BaseFragment {

    private static final String ARG_IMAGE_URL = "imageUrl";
    private static final String ARG_FULL_SCREEN = "fullScreen";

    @Inject
    ApiJobManager mApiJobManager;

    /**
     * The values go in the arguments rather than in fields, so a fragment rebuilt by the fragment
     * manager after recreation gets them back.
     */
    public static GalleryImageFragment createInstance(String imageUrl, boolean isFullScreen) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        args.putBoolean(ARG_FULL_SCREEN, isFullScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs on attach, which comes before onCreateView, so the injected field is set
        // by the time the view is made.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.gallery_image_fragment, container, false);
        boolean fullScreen = getArguments().getBoolean(ARG_FULL_SCREEN);
        imageView.setScaleType(fullScreen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        // The default product image stands in while the image loads and if the load fails.
        PicassoHelper.with(getActivity())
                .load(getArguments().getString(ARG_IMAGE_URL))
                .placeholder(R.drawable.ic_default_prod_image)
                .error(R.drawable.ic_default_prod_image)
                .into(imageView);
        return imageView;
    }
}
