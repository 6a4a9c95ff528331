package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import me.welretor.db.dao.DDProvider.UserConnections;
import me.welretor.db.tables.UserTable.UserColumns;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * An attendee's profile, as sent by the server and as stored in the user table. The user id is the
 * model id, so getUserId and getId return the same value.
 */
public class User extends BaseModel {

    private String userName;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String city;
    private String phone;
    private String bio;
    private String imageUrl;
    private String facebookUserId;
    private String twitterUserName;
    private String linkedInId;
    private boolean isOAuthConnectedToFacebook;
    private boolean isOAuthConnectedToTwitter;
    private boolean isOAuthConnectedToLinkedIn;
    private boolean allowMessaging;
    private boolean isProfileSetup;
    private boolean isExhibitor;
    private boolean isGuest;
    private boolean isScanner;
    private String userIdentifierId;
    private String passwordToken;
    private List<String> userGroups;
    /** The attendee's standing on the leaderboard, as the organiser sets it. */
    private int score;

    /**
     * Reads whichever user table columns the cursor holds, by name, so it works for any of the
     * user projections. Columns the cursor lacks leave their fields at the defaults.
     */
    public static User createUserFromCursor(Cursor cursor) {
        // Only the columns listed below are read. isProfileSetup, userIdentifierId, passwordToken,
        // userGroups and score keep their defaults: false, null or 0.
        User user = new User();
        // The user id is stored in the inherited id, which getUserId returns.
        user.id = getString(cursor, UserColumns.USER_ID);
        user.userName = getString(cursor, UserColumns.USER_NAME);
        user.firstName = getString(cursor, UserColumns.FIRST_NAME);
        user.lastName = getString(cursor, UserColumns.LAST_NAME);
        user.title = getString(cursor, UserColumns.TITLE);
        user.company = getString(cursor, UserColumns.COMPANY);
        user.city = getString(cursor, UserColumns.CITY);
        user.phone = getString(cursor, UserColumns.PHONE);
        user.bio = getString(cursor, UserColumns.BIO);
        user.imageUrl = getString(cursor, UserColumns.IMAGE_URL);
        user.facebookUserId = getString(cursor, UserColumns.FACEBOOK_USER_ID);
        user.twitterUserName = getString(cursor, UserColumns.TWITTER_USER_NAME);
        user.linkedInId = getString(cursor, UserColumns.LINKED_IN_ID);
        user.isOAuthConnectedToFacebook = getBoolean(cursor, UserColumns.IS_CONNECTED_FACEBOOK);
        user.isOAuthConnectedToTwitter = getBoolean(cursor, UserColumns.IS_CONNECTED_TWITTER);
        user.isOAuthConnectedToLinkedIn = getBoolean(cursor, UserColumns.IS_CONNECTED_LINKEDIN);
        user.allowMessaging = getBoolean(cursor, UserColumns.WANTS_MESSAGE);
        user.isExhibitor = getBoolean(cursor, UserColumns.IS_EXHIBITOR);
        user.isGuest = getBoolean(cursor, UserColumns.IS_GUEST);
        user.isScanner = getBoolean(cursor, UserColumns.IS_SCANNER);
        // isDisabled is not declared in User; it is inherited from BaseModel.
        user.isDisabled = getBoolean(cursor, UserColumns.IS_DISABLED);
        return user;
    }

    /**
     * The profile card reads the same user row as the lists, so this shares their reading.
     */
    public static User createChannelProfileCardCursor(Cursor cursor) {
        // Any change to createUserFromCursor also changes how profile cards read a user.
        return createUserFromCursor(cursor);
    }

    /**
     * The row for the user/followed_by URI: userId is followed by followerId.
     */
    public static ContentValues getContentValuesForConnection(String userId, String followerId) {
        ContentValues values = new ContentValues();
        // The order matters: swapping the two ids reverses who follows whom.
        values.put(UserConnections.USER_ID, userId);
        values.put(UserConnections.FOLLOWER_ID, followerId);
        return values;
    }

    /**
     * Null when the column is missing from the cursor or holds NULL.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a missing column, and getString(-1) would fail, so the index
        // is checked first.
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * The flag columns hold 1/0, or "true"/"false" in the TEXT ones; anything else, NULL or a
     * missing column counts as false.
     */
    private static boolean getBoolean(Cursor cursor, String column) {
        String value = getString(cursor, column);
        // The constant comes first, so a null value gives false instead of throwing. "TRUE" and
        // "True" count as true; "yes" or "2" do not.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public String getUserId() {
        return id;
    }

    /**
     * First and last name joined by a space, leaving out a blank part, so "Ann" and null give
     * "Ann". Empty when both are blank.
     */
    public String getName() {
        StringBuilder name = new StringBuilder();
        // isNotBlank skips null, empty and whitespace-only parts. Trimming keeps outer spaces out,
        // so " Ann " and " Bell" give "Ann Bell".
        if (StringUtils.isNotBlank(firstName)) {
            name.append(firstName.trim());
        }
        if (StringUtils.isNotBlank(lastName)) {
            // The space is added only after a written first name, so a lone last name has no
            // leading space.
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName.trim());
        }
        return name.toString();
    }

    /**
     * The name to show for the user: the full name, or the user name when the user has no name.
     */
    public String createUserViewName() {
        String name = getName();
        // The user name is used only when the full name is empty. If userName is also null, the
        // result is "", never null.
        return name.isEmpty() && userName != null ? userName : name;
    }

    public String createFullUserNameString() {
        // Same result as getName.
        return getName();
    }

    /**
     * The first letters of the first and last names in upper case, for example "AB" for "ann
     * bell"; empty when the user has neither name.
     */
    public String getInitials() {
        StringBuilder initials = new StringBuilder();
        if (StringUtils.isNotBlank(firstName)) {
            // After isNotBlank and trim, at least one character remains, so charAt(0) cannot
            // throw. "Ann" with a null last name gives "A".
            initials.append(firstName.trim().charAt(0));
        }
        if (StringUtils.isNotBlank(lastName)) {
            initials.append(lastName.trim().charAt(0));
        }
        return initials.toString().toUpperCase();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public String getLinkedInId() {
        return linkedInId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }

    public boolean isOAuthConnectedToFacebook() {
        return isOAuthConnectedToFacebook;
    }

    public boolean isOAuthConnectedToTwitter() {
        return isOAuthConnectedToTwitter;
    }

    public void setOAuthConnectedToTwitter(boolean connected) {
        this.isOAuthConnectedToTwitter = connected;
    }

    public boolean isOAuthConnectedToLinkedIn() {
        return isOAuthConnectedToLinkedIn;
    }

    public void setOAuthConnectedToLinkedIn(boolean connected) {
        this.isOAuthConnectedToLinkedIn = connected;
    }

    public boolean isAllowMessaging() {
        return allowMessaging;
    }

    public void setAllowMessaging(boolean allowMessaging) {
        this.allowMessaging = allowMessaging;
    }

    public boolean isProfileSetup() {
        return isProfileSetup;
    }

    public void setProfileSetup(boolean profileSetup) {
        this.isProfileSetup = profileSetup;
    }

    public boolean isExhibitor() {
        return isExhibitor;
    }

    public void setExhibitor(boolean exhibitor) {
        this.isExhibitor = exhibitor;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        this.isGuest = guest;
    }

    public boolean isScanner() {
        return isScanner;
    }

    /**
     * createUserFromCursor never reads the score, so users built from a cursor report 0.
     */
    public int getScore() {
        return score;
    }

    public void setScanner(boolean scanner) {
        this.isScanner = scanner;
    }

    public String getUserIdentifierId() {
        return userIdentifierId;
    }

    public void setUserIdentifierId(String userIdentifierId) {
        this.userIdentifierId = userIdentifierId;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    /**
     * The ids of the interest groups the user belongs to.
     */
    public List<String> getUserGroups() {
        // May be null: no setter and no cursor column fills it in this class.
        return userGroups;
    }
}
