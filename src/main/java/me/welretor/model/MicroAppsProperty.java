/*
 * Parsed form of a grid link: the micro app type, an id taken from the link, and its query
 * parameters. It starts as ERROR with id Grid.NONE, which is also what a link that failed early in
 * parsing reports. Equality and hash use only id and type, so two properties that differ only in
 * query parameters are equal.
 */
package me.welretor.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import me.welretor.api.MicroApps;

public class MicroAppsProperty implements Serializable {

    private String id = Grid.NONE;

    private MicroApps microApps = MicroApps.ERROR;

    private HashMap<String, String> queryParameters = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Adds to the existing map without clearing it, overwriting equal keys. For a repeated key
     * only the first value is kept, since getQueryParameter returns the first one.
     */
    public void setQueryParameters(Uri uri) {
        Set<String> keys = uri.getQueryParameterNames();
        for (String key : keys) {
            queryParameters.put(key, uri.getQueryParameter(key));
        }
    }

    /**
     * Returns the live map, so a caller's changes show up in this object.
     */
    public HashMap<String, String> getQueryParamaters() {
        return queryParameters;
    }

    public MicroApps getMicroApps() {
        return microApps;
    }

    public void setMicroApps(MicroApps microApps) {
        this.microApps = microApps;
    }

    @Override
    public int hashCode() {
        int result;
        result = id != null ? id.hashCode() : 0;
        result = 31 * result + (microApps != null ? microApps.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        MicroAppsProperty that = (MicroAppsProperty) obj;

        return (this.id != null ? this.id.equals(that.id) : that.id == null) &&
                (this.microApps == that.microApps);

    }

}
