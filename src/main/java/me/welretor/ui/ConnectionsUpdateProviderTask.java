/*
 * Adds or removes the row in the local user-followed-by table that links a given user id with the
 * current user, doing the work off the main thread. The flag passed to the constructor selects an
 * insert or a delete, and the user id is the first argument to execute().
 */
package me.welretor.ui;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.StateManager;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;

public class ConnectionsUpdateProviderTask extends AsyncTask<String, Void, Void>{
    

    private Context context;
    private boolean isFollow;

    public ConnectionsUpdateProviderTask(Context context, boolean isFollow) {
        super();
        // Holds the application context rather than the caller's context, since the task can
        // outlive it.
        this.context = context.getApplicationContext();
        this.isFollow = isFollow;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Expects at least one argument, whose first element is the other user's id.
        String userId = params[0];
        
        if(this.isFollow){
            //Follow or connect 
            context.getContentResolver().insert(UserTable.buildUserFollowedByUri(), 
                    User.getContentValuesForConnection(userId, StateManager.getUser(context).getId()));
        } else {
            //un-follow or unconnect
            context.getContentResolver().delete(UserTable.buildUserFollowedByUri(), null, 
                    new String[]{String.valueOf(userId),String.valueOf(StateManager.getUser(context).getId())});
        }
        return null;
    }

}
