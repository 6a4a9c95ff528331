package me.welretor.model;

/**
 * Sign-in partners whose tokens the app keeps for a user.
 */
public enum OAuthPartner {
    /**
     * Each constant added here is one more partner whose tokens can be kept.
     */
    LINKEDIN
}
