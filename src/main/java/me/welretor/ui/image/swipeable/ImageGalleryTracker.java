package me.welretor.ui.image.swipeable;

/**
 * Reports the images of a gallery the user looks at.
 */
public interface ImageGalleryTracker {

    /**
     * position indexes the gallery's image list; isFullScreen says which kind of pager showed it.
     */
    void trackImageViewFromPager(int position, boolean isFullScreen);
}
