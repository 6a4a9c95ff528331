package me.welretor.api;

/**
 * Which token pair signs a request besides the bundle credentials: the event user's (set through
 * ServerApi.setUserCredentials) or the global user's kept by StateManager.
 */
public enum SigningMethod {
    /**
     * The default that BaseService.execute uses when no signing method is given.
     */
    USER_PASSWORD_TOKEN,
    GLOBAL_USER_PASSWORD_TOKEN
}
