package me.welretor.model;

import android.content.ContentValues;

import java.io.Serializable;

import me.welretor.db.tables.ItemRatingsTable.ItemRatingsColumns;

/**
 * A user's star rating of an item, with an optional comment. A rating job keeps the previous
 * rating while it runs, so this is Serializable.
 */
public class ItemRating implements Serializable {

    private String id;
    private Item item;
    /**
     * The user who gave the rating. There is no getter, so it is only ever written out to the row.
     */
    private User source;
    private int rating;
    private String comments;

    /**
     * The row for the item ratings table. The item must be set; the source may be missing, as in a
     * rating restored after a failed call. rating_id may be a temporary id until the server
     * answers.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ItemRatingsColumns.RATING_ID, id);
        // Throws NullPointerException when no item is set, so the item must be set before the row
        // is built.
        values.put(ItemRatingsColumns.ITEM_ID, item.getId());
        // A missing source stores a NULL user id instead of leaving the column out.
        values.put(ItemRatingsColumns.USER_ID, source != null ? source.getId() : null);
        values.put(ItemRatingsColumns.RATING, rating);
        values.put(ItemRatingsColumns.COMMENTS, comments);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setSource(User source) {
        this.source = source;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
