package me.welretor.social;

import me.welretor.model.User;

/**
 * Told the signed-in user as the server returned it after a change to the user's accounts.
 */
public interface UpdateUserCallback {

    /**
     * BaseSocialProvider calls this only with a non-null user.
     */
    void userUpdated(User user);
}
