package me.welretor.job;

import android.content.Context;

import me.welretor.StateManager;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.UserAction;

/**
 * Remembers how far the server write of a user action has come (for example a rating that is
 * still syncing), per action and id, in a preferences file of the current event.
 */
public final class ApiSyncStateManager {

    private ApiSyncStateManager() {
    }

    public static void updateItemSyncState(Context context, UserAction action, String id, ApiSyncStatus status) {
        String prefsName = StateManager.getCurrentPrefName(context) + "_sync";
        // The key is the action's ordinal, then "_", then the id, so reordering the UserAction
        // constants would misread states that are already stored.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString(action.ordinal() + "_" + id, status.name())
                .apply();
    }
}
