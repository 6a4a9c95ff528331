package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.List;

import me.welretor.ui.image.swipeable.ImageGalleryTracker;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryPagerAdapter;

/**
 * Swipeable pager over a product's images; each image viewed is reported to the product's gallery
 * tracker.
 */
public class ProductDetailsImageAdapter extends SwipeableImageGalleryPagerAdapter {

    /**
     * Adds nothing to the base adapter. The tracker given is told of every page the pager selects,
     * along with the pager's full-screen flag.
     */
    public ProductDetailsImageAdapter(Context context, FragmentManager fragmentManager, List<String> images,
                                      boolean isFullScreen, ImageGalleryTracker imageGalleryTracker) {
        super(context, fragmentManager, images, isFullScreen, imageGalleryTracker);
    }
}
