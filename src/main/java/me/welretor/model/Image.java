package me.welretor.model;

import java.io.Serializable;

/**
 * An image on the server, such as an uploaded photo or a promoted post's picture.
 */
public class Image implements Serializable {

    /**
     * The image's address on the server; null until filled in.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
