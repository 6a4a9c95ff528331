/*
 * Backs a ViewPager with one GalleryImageFragment per image url, and every page uses the
 * full-screen flag given at construction. onPageSelected reports each page reached first to the
 * ImageGalleryTracker, then to an optional OnImagePageSelectedListener that callers set and clear.
 */
package me.welretor.ui.image.swipeable;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import me.welretor.ui.image.GalleryImageFragment;

/**
 * Pages of images given by url. Added to its pager as page change listener, it reports each page
 * reached to the tracker and to the OnImagePageSelectedListener.
 */
public class SwipeableImageGalleryPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    public interface OnImagePageSelectedListener {
        void onImagePageSelected(int position);
    }

    /**
     * The list is read on every getCount and getItem, so the page count follows its current size.
     */
    private final List<String> mImages;
    private final boolean mIsFullScreen;
    private final ImageGalleryTracker mImageGalleryTracker;
    /**
     * Null until set, and null again after removeImagePageChangeListener.
     */
    private OnImagePageSelectedListener mOnImagePageSelectedListener;

    public SwipeableImageGalleryPagerAdapter(Context context, FragmentManager fragmentManager, List<String> images,
                                             boolean isFullScreen, ImageGalleryTracker imageGalleryTracker) {
        super(fragmentManager);
        mImages = images;
        mIsFullScreen = isFullScreen;
        mImageGalleryTracker = imageGalleryTracker;
    }

    public void setOnImagePageSelectedListener(OnImagePageSelectedListener listener) {
        mOnImagePageSelectedListener = listener;
    }

    /**
     * Drops the OnImagePageSelectedListener, e.g. when the view holding the pager goes.
     */
    public void removeImagePageChangeListener() {
        mOnImagePageSelectedListener = null;
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryImageFragment.createInstance(mImages.get(position), mIsFullScreen);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tracker is called with no null check, so a non-null tracker is required. The
        // listener is optional and is checked first.
        mImageGalleryTracker.trackImageViewFromPager(position, mIsFullScreen);
        if (mOnImagePageSelectedListener != null) {
            mOnImagePageSelectedListener.onImagePageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
