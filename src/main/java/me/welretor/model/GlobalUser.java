package me.welretor.model;

import java.util.Date;

/**
 * The account behind the identity service sign-in, shared by all events. Its password token signs
 * the requests that are not tied to one event.
 */
public class GlobalUser {

    private String id;
    /**
     * userName has no setter, so only code that fills the fields directly can set it.
     */
    private String userName;
    private String emailAddress;
    /**
     * Replacing this token changes how every later request outside an event is signed.
     */
    private String passwordToken;
    private String title;
    /**
     * When the account was last updated; null until set.
     */
    private Date updated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public void setPasswordToken(String passwordToken) {
        this.passwordToken = passwordToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }
}
