/*
 * Schedules and cancels reminder alarms for agenda items as queued background work. CREATE and
 * CANCEL intents carry a list of favorite item ids; the service queries those items and sets or
 * cancels one alarm per row, while the _SINGLE actions act on one Item passed in the intent. Each
 * alarm is a broadcast to AgendaAlarmReceiver, keyed by the item id as both intent action and
 * hashed request code, so rebuilding the same PendingIntent is how cancel finds what create set.
 * Creation is skipped when the cloud setting or the local agenda preference is off; cancellation
 * is not gated.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.events.AgendaAlarmEvents;
import me.welretor.model.Item;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

public class AgendaAlarmService extends JobIntentService {

    public static final String CREATE = "CREATE";
    public static final String CREATE_SINGLE = "CREATESINGLE";
    public static final String CANCEL = "CANCEL";
    public static final String CANCEL_SINGLE = "CANCELSINGLE";
    public static final String ITEM_EXTRA = "BUSINESS";
    public static final String FAVORITE_ID_EXTRA = "favorite_id";

    // reminder time in milliseconds (10 minutes here)
    private static final long TIME_BEFORE_NOTIFICATION = 600000;
    /**
     * Assigned at the start of onHandleWork; every helper below depends on that having happened
     * first.
     */
    private AlarmManager mAlarmManager;
    private static final int JOB_ID = R.id.job_id_agenda_alarm_service;

    /**
     * For CREATE_SINGLE and CANCEL_SINGLE; the item travels as an extra and is read back in
     * onHandleWork.
     */
    public static Intent createIntent(Context ctx, Item item, String action) {
        Intent i = new Intent(ctx, AgendaAlarmService.class);
        i.setAction(action);
        i.putExtra(ITEM_EXTRA, item);
        return i;
    }

    /**
     * For CREATE and CANCEL; the favorite ids are copied in when the intent is built. If the cache
     * instance is null no list is added, so the service sees an empty list and queries nothing.
     */
    public static Intent createIntent(Context ctx, String action) {
        Intent i = new Intent(ctx, AgendaAlarmService.class);
        i.setAction(action);
        if (UserContextCacheImpl.getInstance() != null) {
            ArrayList<String> favoriteids = (ArrayList<String>) UserContextCacheImpl.getInstance().getFavoriteItemIds();
            i.putStringArrayListExtra(FAVORITE_ID_EXTRA, favoriteids);
        }
        return i;
    }

    /**
     * Every call uses the same job id, so all work for this service goes through one queue.
     */
    public static void enqueueWork (Context context, Intent work){
        enqueueWork(context, AgendaAlarmService.class, R.id.job_id_agenda_alarm_service, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent i) {
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        String action = i.getAction();
        Item intentItem = null;
        // Defaults to empty so the bulk handlers never receive null when the extra is absent.
        ArrayList<String> favids = new ArrayList<>();
        if (i.getExtras() != null) {
            if (i.getExtras().get(ITEM_EXTRA) != null)
                intentItem = (Item) i.getExtras().get(ITEM_EXTRA);

            if (i.getExtras().get(FAVORITE_ID_EXTRA) != null) {
                favids = i.getExtras().getStringArrayList(FAVORITE_ID_EXTRA);
            }
        }
        Boolean notificationsEnabled = CloudConfigFileManager.isSettingEnabled(getApplicationContext(), CloudConfigSetting.SESSION_NOTIFICATIONS_ENABLED);

        // Create actions also need the cloud setting, while cancel actions run regardless, so
        // turning notifications off does not prevent clearing old alarms.
        if (CREATE.equals(action) && notificationsEnabled) {
            executeCreate(favids);
        } else if (CREATE_SINGLE.equals(action) && notificationsEnabled) {
            executeCreateSingle(intentItem);
        } else if (CANCEL.equals(action)) {
            executeCancel(favids);
        } else if (CANCEL_SINGLE.equals(action)) {
            executeCancelSingle(intentItem);
        }

    }

    /**
     * An exception on any row stops the loop; alarms already set for earlier rows stay set and the
     * cursor is still closed.
     */
    private void executeCreate(ArrayList<String> itemIds){
        Cursor c = getAllAgendaItemsCursor(itemIds);

        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Item item = new Item(c, false);
                        setAlarmFromBusiness(item);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (c != null) c.close();
        }
    }

    private void executeCreateSingle(Item item) {
        setAlarmFromBusiness(item);
    }

    private void executeCancel(ArrayList<String> itemIds){
        Cursor c = getAllAgendaItemsCursor(itemIds);
        try{
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        Item item = new Item(c, false);
                        cancelAlarmFromBusiness(item);
                    } while (c.moveToNext());
                }
            }
        }catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if (c != null) c.close();
        }
        // Posted even when no rows matched or the loop failed part way.
        EventBus.getDefault().post(new AgendaAlarmEvents.AgendaAlarmCanceledEvent());
    }

    private void executeCancelSingle(Item item) {
        cancelAlarmFromBusiness(item);
    }

    /**
     * Besides the local preference check, items with no start date or a start already in the past
     * are skipped. If the start is less than ten minutes away, the trigger time is already past
     * and AlarmManager delivers the alarm right away.
     */
    private void setAlarmFromBusiness(Item item) {

        if (!StateManager.isAgendaNotificationEnabled(getApplicationContext())) {
            return;
        }
        if (!businessIsValid(item))
            return;

        if (!DateUtils.isInPast(item.getStartDate())) {
            long startTime = item.getStartDate().getTime();
            // On API 23 and later setAndAllowWhileIdle is used so the alarm can still fire while
            // the device is idle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime - TIME_BEFORE_NOTIFICATION, createPendingIntentFromBusiness(item));
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTime - TIME_BEFORE_NOTIFICATION, createPendingIntentFromBusiness(item));
            }
        }
    }

    private void cancelAlarmFromBusiness(Item item) {
        if (!businessIsValid(item))
            return;
        mAlarmManager.cancel(createPendingIntentFromBusiness(item));
        // Uses the same id hash the receiver posted with, so a reminder that is already showing is
        // dismissed too.
        removeNotification(item.getId().hashCode());
    }

    private void removeNotification(int id){
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    @Nullable
    private Cursor getAllAgendaItemsCursor(@NonNull List<String> itemIds){
        Cursor cursor = null;
        try {
            if(!itemIds.isEmpty()) {
                // items without a start date sort last
                cursor = getContentResolver().query(ItemTable.buildAgendaItemListUri(itemIds), UtilCursor.IItemsQuery.PROJECTION,
                        null, null, "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE LOCALIZED ");
            }
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        return cursor;
    }

    /**
     * The action is set to the item id, which makes intents for different items distinct under
     * Intent.filterEquals even if their hash request codes collide. FLAG_UPDATE_CURRENT overwrites
     * the extras on a matching PendingIntent, so rescheduling picks up a new name or time.
     */
    private PendingIntent createPendingIntentFromBusiness(Item item) {
        Intent i = new Intent(AgendaAlarmService.this, AgendaAlarmReceiver.class);
        long startTime = item.getStartDate().getTime();
        i.setAction(item.getId());
        i.putExtra(AgendaAlarmReceiver.ALARM_KEY_ITEM_NAME, item.getName());
        i.putExtra(AgendaAlarmReceiver.ALARM_KEY_ITEM_ID, item.getId());
        i.putExtra(AgendaAlarmReceiver.ALARM_KEY_TIME, startTime);
        PendingIntent pi = PendingIntent.getBroadcast(AgendaAlarmService.this,
                item.getId().hashCode(),
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Guards every path that calls getStartDate, including createPendingIntentFromBusiness.
     */
    private boolean businessIsValid(Item item) {
        return item != null && item.getStartDate() != null;
    }

}
