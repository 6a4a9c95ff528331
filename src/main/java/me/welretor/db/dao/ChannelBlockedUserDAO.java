package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;

/**
 * Writes the user's chat block list to the provider.
 */
public class ChannelBlockedUserDAO {

    /**
     * Replaces the stored block list with the given one in a single batch, so users unblocked
     * elsewhere disappear too.
     */
    public void cacheAll(Context context, List<ChannelBlockedUser> blockedUsers) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // This delete has no selection, so it clears every stored row. Because DDProvider applies
        // a batch in one transaction, the delete is rolled back along with the rest if any insert
        // fails.
        operations.add(ContentProviderOperation.newDelete(ChannelBlockUserTable.CONTENT_URI).build());
        for (ChannelBlockedUser blockedUser : blockedUsers) {
            operations.add(ContentProviderOperation.newInsert(ChannelBlockUserTable.CONTENT_URI)
                    .withValues(blockedUser.getContentValues()).build());
        }
        // An empty list still runs the delete, which leaves no blocked users stored.
        context.getContentResolver().applyBatch(context.getString(R.string.provider_authority), operations);
    }
}
