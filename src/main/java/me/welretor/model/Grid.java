/*
 * Describes one grid entry (title, icon, link) and works out which micro app its link opens.
 * getMicroAppsProperty parses the Android URL on first use and caches the result in the entry. The
 * static finders scan a list and return the first entry whose parsed type matches, or null, so
 * they trigger parsing for each entry they visit. Icon type and resource name are simply held for
 * callers to set and read.
 */
package me.welretor.model;

import android.net.Uri;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.welretor.api.MicroApps;
import me.welretor.bottombar.TabConfig;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Grid object is corresponding to TypeItem table in app server. Differnet Grid objects like About,
 * Profile, Scanner etc are described in the types reference.
 */
public class Grid implements Serializable {

    private static final String TAG = LogUtils.getTag(Grid.class);

    public static final String NONE = "NONE";

    private String title;
    private String icon;
    private Url url;
    private MicroAppsProperty microAppsProperty;

    /*
     * iconResource is the drawable resource identifier created/mapped for every Microapp during integration
     */
    private String iconResourceName;
    private TabConfig.IconType iconType;

    /**
     * Returns the first LEADS entry, or null when none matches or the list is empty. The other
     * finders follow the same pattern for their own type.
     */
    public static Grid getLeadsMicroAppGridObject(List<Grid> list) {
        for (Grid grid : list) {
            if (grid.getMicroAppsProperty().getMicroApps() == MicroApps.LEADS) {
                return grid;
            }
        }
        return null;
    }

    /**
     * Compares with equals rather than ==. For enum constants both give the same answer.
     */
    public static Grid getMicroAppGridForType(List<Grid> list, MicroApps microAppType) {
        for (Grid grid : list) {
            if(grid.getMicroAppsProperty().getMicroApps().equals(microAppType)) {
                return grid;
            }
        }
        return null;
    }

    public static Grid getTopicChannelMicroAppGridObject(List<Grid> list) {
        for(Grid grid : list) {
            if(grid.getMicroAppsProperty().getMicroApps() == MicroApps.CHANNELS) {
                return grid;
            }
        }
        return null;
    }

    public static Grid getDirectMessagingMicroAppGridObject(List<Grid> list) {
        for(Grid grid : list) {
            if(grid.getMicroAppsProperty().getMicroApps() == MicroApps.MESSAGES) {
                return grid;
            }
        }
        return null;
    }

    public static Grid getNotificationMicroAppGridObject(List<Grid> list) {
        for(Grid grid : list) {
            if(grid.getMicroAppsProperty().getMicroApps() == MicroApps.NOTIFICATIONS) {
                return grid;
            }
        }
        return null;
    }

    public TabConfig.IconType getIconType() {
        return iconType;
    }

    public void setIconType(TabConfig.IconType iconType) {
        this.iconType = iconType;
    }

    public String getIconResourceName() {
        return iconResourceName;
    }

    public void setIconResourceName(String iconResourceName) {
        this.iconResourceName = iconResourceName;
    }

    /**
     * Returns null when no Url is set.
     */
    public String getAndroidUrl() {
        return url == null ? null : url.getAndroid();
    }

    /**
     * Reads only the cached property and never parses. It returns null until getMicroAppsProperty
     * or setMicroAppsProperty has filled it.
     */
    public MicroApps getMicroAppType() {
        return microAppsProperty != null ? microAppsProperty.getMicroApps() : null;
    }

    public Url getUrl() {
        return url;
    }

    public void setUrl(Url url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The first call parses url and stores the result; later calls return the stored object even
     * if setUrl has changed url since. url must be non-null on that first call, because parseUrl
     * reads it outside its try block.
     */
    public MicroAppsProperty getMicroAppsProperty() {
        if (microAppsProperty != null) {
            return microAppsProperty;
        }
        microAppsProperty = parseUrl(url);
        return microAppsProperty;
    }

    public void setMicroAppsProperty(MicroAppsProperty microAppsProperty) {
        this.microAppsProperty = microAppsProperty;
    }

    /**
     * Uses the microAppsProperty field as stored, so hash and equality depend on whether each
     * entry has been parsed yet. Two entries with the same title, icon and url can differ until
     * both are parsed.
     */
    @Override
    public int hashCode () {
        int result;
        result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (microAppsProperty != null ? microAppsProperty.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Grid that = (Grid) obj;
        if (this.icon != null ? !this.icon.equals(that.icon) : that.icon != null) {
            return false;
        }
        if (this.title != null ? !this.title.equals(that.title) : that.title != null) {
            return false;
        }

        if (this.url != null ? !this.url.equals(that.url) : that.url != null)  {
            return false;
        }

        return microAppsProperty != null ? microAppsProperty.equals(that.microAppsProperty) :
                that.microAppsProperty == null;
    }

    /**
     * The type starts as ERROR and is written into the result only at the end. Any exception
     * inside the try therefore keeps whatever type was set before it. A URI with no scheme throws
     * on scheme.contains and ends as ERROR.
     */
    private MicroAppsProperty parseUrl(Url url) {
        final String uriVal = url.getAndroid();
        Uri uri = Uri.parse(uriVal);
        String scheme = uri.getScheme();

        MicroApps microAppsType = MicroApps.ERROR;
        MicroAppsProperty microAppsProperty = new MicroAppsProperty();
        try {
            if (scheme.contains("http")) {
                try {
                    String decodedValue = URLDecoder.decode(uriVal, "utf-8");
                    if (decodedValue.toLowerCase(Locale.US).contains("tt://about")) {
                        microAppsType = MicroApps.ABOUT;
                    } else {
                        microAppsType = MicroApps.WEB;
                    }
                } catch (UnsupportedEncodingException e) {
                    DDLog.e(TAG, e.getLocalizedMessage(), e);
                    microAppsType = MicroApps.WEB;
                }
            } else if (scheme.toLowerCase(Locale.US).contains("http")) {
                microAppsType = MicroApps.WEB;
            } else {
                /*
                 * Decide the UI for the url on the basis url authority
                 */
                String microAppsAuthority = uri.getAuthority();
                microAppsType = MicroApps.getMicroAppByName(microAppsAuthority);

                List<String> pathSegmentsList = uri.getPathSegments();
                if (pathSegmentsList.size() > 0) {
                    microAppsProperty.setId(pathSegmentsList.get(0));
                    if (microAppsType != MicroApps.ITEM
                            && microAppsType != MicroApps.TOPICINFO
                            && microAppsType != MicroApps.UNIVERSALFEED
                            && microAppsType != MicroApps.LEADS
                            && microAppsType != MicroApps.ACTIVITYFEED
                            && microAppsType != MicroApps.SUBJECTS
                            && microAppsType != MicroApps.PHOTOFEED) {
                    }
                }
                // Query parameters are copied for every non-web link, whether or not a path
                // segment was present.
                microAppsProperty.setQueryParameters(uri);

            }
        } catch (Exception e) {
            DDLog.e(TAG, "Error parsing microapp", e);
        }
        // Runs even after a caught exception, so a property is always returned, possibly with type
        // ERROR and id NONE.
        microAppsProperty.setMicroApps(microAppsType);
        return microAppsProperty;
    }
}
