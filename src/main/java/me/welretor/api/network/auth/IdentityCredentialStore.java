package me.welretor.api.network.auth;

/**
 * Keeps the identity credential between app runs.
 */
public interface IdentityCredentialStore {

    void store(IdentityCredential identityCredential);

    /**
     * Never null; missing tokens come back empty.
     */
    IdentityCredential get();

    boolean delete();

    /**
     * IdentityTokenRefresher stores every new token pair through this.
     */
    void update(IdentityCredential identityCredential);
}
