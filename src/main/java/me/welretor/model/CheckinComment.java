package me.welretor.model;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a check-in, with the users it mentions as metadata tags. Passed in Intents, so it
 * stays Serializable.
 */
public class CheckinComment implements Serializable {

    private String id;
    /**
     * Written with the comment into Intents, so User has to be Serializable too.
     */
    private User user;
    private String comments;
    private List<String> metadataTags;

    /**
     * The server's id of the comment; null for a comment not yet posted.
     */
    public String getId() {
        return id;
    }

    /**
     * The user who wrote the comment.
     */
    public User getUser() {
        return user;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * The list is kept as given. It travels in Intents, so it has to be a Serializable list such
     * as ArrayList.
     */
    public void setMetadataTags(List<String> metadataTags) {
        this.metadataTags = metadataTags;
    }
}
