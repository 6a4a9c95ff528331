package me.welretor.model;

import java.io.Serializable;

/**
 * The link of a grid entry. Grid compares its url with equals, so two urls with the same android
 * link are equal.
 */
public class Url implements Serializable {

    private String android;

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    @Override
    public int hashCode() {
        // Hashes only the android link, to match equals. Equal urls therefore hash alike, and a
        // null link hashes to 0.
        return android != null ? android.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Url.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Url that = (Url) obj;
        return android != null ? android.equals(that.android) : that.android == null;
    }
}
