package me.welretor.external;

import me.welretor.model.User;

/**
 * The signed-in user as handed to web pages and React plugins, turned into JSON by Gson. It holds
 * only profile fields, never the user's tokens.
 */
public class WebUser {

    private String userId;
    private String userName;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String city;
    private String imageUrl;

    public WebUser(User user) {
        this.userId = user.getUserId();
        this.userName = user.getUserName();
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.title = user.getTitle();
        this.company = user.getCompany();
        this.city = user.getCity();
        this.imageUrl = user.getImageUrl();
    }
}
