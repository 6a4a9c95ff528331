package me.welretor.bottombar;

import android.support.annotation.DrawableRes;

/**
 * What one bottom-bar tab or more-menu entry shows (icon, title) and what it does when chosen.
 * The icon is either a file url or a bundled drawable; with neither the entry has no icon.
 */
public class TabConfig {

    /**
     * DD_ICON marks the app's own single-colour icons, which are tinted to show the selected
     * state. An entry without an icon type (a downloaded icon) is drawn as delivered.
     */
    public enum IconType {
        DD_ICON
    }

    private String mIconUrl;
    @DrawableRes
    private int mIconResId;
    private String mTitle;
    /**
     * The grid's Android url, which names the screen the entry opens.
     */
    private String mUrl;
    private IconType mIconType;
    private TabConfigSelectedListener mOnTabItemSelectedListener;

    public TabConfig(String iconUrl, String title, String url, IconType iconType, TabConfigSelectedListener listener) {
        // mIconResId stays 0 here, so the entry reports no bundled drawable.
        mIconUrl = iconUrl;
        mTitle = title;
        mUrl = url;
        // A null icon type means the icon is drawn untinted.
        mIconType = iconType;
        mOnTabItemSelectedListener = listener;
    }

    /**
     * A bundled drawable is always one of the app's own icons, so it counts as DD_ICON.
     */
    public TabConfig(@DrawableRes int iconResId, String title, String url, TabConfigSelectedListener listener) {
        // mIconUrl stays null, so only the drawable supplies the icon.
        mIconResId = iconResId;
        mTitle = title;
        mUrl = url;
        mIconType = IconType.DD_ICON;
        mOnTabItemSelectedListener = listener;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * 0 when the icon is not a bundled drawable.
     */
    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }

    public String getTitle() {
        return mTitle;
    }

    public IconType getIconType() {
        return mIconType;
    }

    public TabConfigSelectedListener getOnTabItemSelectedListener() {
        return mOnTabItemSelectedListener;
    }
}
