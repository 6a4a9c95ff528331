/*
 * Loads icon images from the cloud config assets zip into ImageViews and keeps decoded bitmaps in
 * an LruCache. The cache is stored on a ZipImageCacheProviderFragment in the activity's fragment
 * manager, so a later loader that finds that fragment reuses the same cache. loadImage sets a
 * cached bitmap directly. Otherwise it starts a ZipImageWorkerTask, which decodes in the
 * background, fills the cache and sets the image on the UI thread.
 */
package me.welretor.views.microappnavigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import me.welretor.image.Utils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class ZipAssetLoader {

    private static final String TAG = LogUtils.getTag(ZipAssetLoader.class);

    // Cache size in bytes
    private static final int IMAGE_CACHE_SIZE = 2*1024*1024;
    private LruCache<String, Bitmap> mDecodedZipImageCache;

    private Context mContext;

    public ZipAssetLoader(FragmentActivity activity) {

        ZipImageCacheProviderFragment zipCacheProviderFragment = ZipImageCacheProviderFragment.
                findOrCreateCacheProviderFragment(activity.getSupportFragmentManager());

        // The fragment's stored object is cast to the cache type. A new cache is made and stored
        // only when none was stored yet.
        mDecodedZipImageCache = (LruCache<String, Bitmap>) zipCacheProviderFragment.getObject();
        if (mDecodedZipImageCache == null) {
            // sizeOf makes each entry count by what Utils.getBitmapSize reports, so
            // IMAGE_CACHE_SIZE bounds the total of those sizes rather than the number of entries.
            mDecodedZipImageCache = new LruCache<String,Bitmap>(IMAGE_CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return Utils.getBitmapSize(bitmap);
                }
            };
            zipCacheProviderFragment.setObject(mDecodedZipImageCache);
        }

        mContext = activity;
    }


    /**
     * Cache-only lookup: returns null for an empty name or a miss and never starts a load.
     */
    public Bitmap getCachedImage(String iconName) {
        Bitmap image = null;
        if (mDecodedZipImageCache != null) {
            if (!StringUtils.isEmpty(iconName)) {
                image = mDecodedZipImageCache.get(iconName);
            }
        }
        return image;
    }

    public void loadImage(ImageView imageView, String iconName, CloudConfigFileManager.ImageType type) {
        Bitmap image = null;
        if (mDecodedZipImageCache != null) {
            if(!StringUtils.isEmpty(iconName)) {
                image = mDecodedZipImageCache.get(iconName);
            }
        }
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            // An empty name leaves the ImageView as it is. A miss starts a new task on every call,
            // so two calls for the same uncached name decode it twice.
            if (!StringUtils.isEmpty(iconName)) {
                ZipImageWorkerTask task = new ZipImageWorkerTask(imageView, type);
                task.execute(iconName);
            }
        }
    }

    private class ZipImageWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so a pending task does not keep the view alive. If the view is gone, no
         * decode or set takes place.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final CloudConfigFileManager.ImageType mType;

        public ZipImageWorkerTask(ImageView imageView, CloudConfigFileManager.ImageType type) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            mType = type;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imageName = params[0];
            Bitmap bitmap = null;
            ImageView imgView = imageViewReference.get();
            if (imgView != null) {
                try {
                    // Attempt to get bitmap from the assets zip
                    bitmap = getBitmapFromFleCache(imageName);
                    if (bitmap != null) {
                        // Only successful decodes are cached, so a name that failed is tried again
                        // on the next loadImage.
                        mDecodedZipImageCache.put(imageName, bitmap);
                        return bitmap;
                    }
                } catch (NullPointerException | IOException e) {
                    DDLog.e(TAG, e.getLocalizedMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null && result != null) {
                imageView.setImageBitmap(result);
            }
        }

        /**
         * Reads the named image from the assets zip and decodes it as a bitmap.
         *
         * @param imagePath The name of the image in the assets zip.
         * @return The decoded bitmap, or null if it could not be read.
         */
        private Bitmap getBitmapFromFleCache(String imagePath) throws NullPointerException, IOException {
            Bitmap bm = null;
            if (mContext != null) {
                try {
                    // Any exception from reading or decoding is logged here and turned into a null
                    // result.
                    bm = CloudConfigFileManager.readImageFromAssetsZip(imagePath, mContext, mType);
                } catch (Exception e) {
                    DDLog.e(e.getMessage());
                }
            }
            return bm;
        }
    }
}
