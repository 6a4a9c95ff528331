/*
 * Holds the scanned person's details as plain fields, which may each be null. They come either
 * from the scan or from the lead table through Lead's cursor constructor, and
 * getContentValuesForLead writes them back one column each.
 */
package me.welretor.model;

/**
 * The person a lead was scanned from, as far as the badge or the server tells.
 */
public class LeadUser {

    private String userId;
    private String identifier;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String title;
    private String company;
    private String imageUrl;

    public String getUserId() {
        return userId;
    }

    /**
     * Package-private, like setImageUrl, so only classes in this package, such as Lead when it
     * reads a row, can set it.
     */
    void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stored in the lead table's identifier column, separate from the user id.
     */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
