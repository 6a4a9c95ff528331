package me.welretor.model;

import java.io.Serializable;

/**
 * The session an activity feed card asks the user to rate, with its current average.
 */
public class RatingsToComplete implements Serializable {

    /**
     * Nothing in this class assigns these fields; they are filled only from outside.
     */
    private String itemId;
    private String itemTitle;
    /**
     * This is the mean of the ratingReviews ratings received so far.
     */
    private float averageRating;
    private int ratingReviews;

    public String getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public float getAverageRating() {
        return averageRating;
    }

    /**
     * How many ratings the session has received.
     */
    public int getRatingReviews() {
        return ratingReviews;
    }
}
