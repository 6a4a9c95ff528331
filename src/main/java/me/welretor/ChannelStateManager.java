/*
 * Persists per-room chat state in SharedPreferences, in a file named after the current event's id
 * so each event keeps separate state. Every method is static and synchronized on the class,
 * resolves the file through getCurrentPrefName and builds room keys as a prefix, "_" and the room
 * id, while the active room, deleted users and new-message flag use fixed keys shared by all
 * rooms. Writes go through apply, which updates the in-memory values at once and saves to disk in
 * the background. clearRoomState drops one room's keys, while clearChannelState wipes the whole
 * file for the event.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import de.greenrobot.event.EventBus;

import java.util.Set;

import me.welretor.events.NewMessageEvent;

import org.apache.commons.lang3.repacked.StringUtils;

public class ChannelStateManager {

	public static final String KEY_CHANNEL_EDIT_TEXT = "channel_edit_text";
	public static final String KEY_CHANNEL_SHOW_NOTIFICATION = "channel_show_notification";
	public static final String KEY_CHANNEL_ROOMID_EXIST = "channel_roomId_exist";
	public static final String KEY_CHANNEL_LAST_RECEIVED  = "channel_last_received";
	public static final String KEY_CHANNEL_MAX_INDEX = "channel_max_index";
	public static final String KEY_ACTIVE_ROOM_ID = "channel_active_roomid";
	public static final String KEY_CHANNEL_NEW_MESSAGE = "channel_new_message";
	public static final String KEY_DELETED_USERS = "deleted_users";
	public static final String KEY_CHANNEL = "channel";

	private ChannelStateManager(){
    }

	/**
	 * The file name is resolved from the event config on every call, so switching the event moves
	 * all getters and setters to another file; e.g. event id "abc" gives "abc_Channel".
	 */
	public static synchronized String getCurrentPrefName(Context context){
		EventConfigManager eventConfigManager = EventConfigManager.getInstance(context);
		String eventId = eventConfigManager.getEventConfig().getId();
		return  eventId + "_Channel";
	}

    public static synchronized void setLatestMessageForRoomId(Context context, String roomId, int index){
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The read index lives under "channel_" plus the room id; e.g. room "r1" is stored as
		// "channel_r1".
		editor.putInt(KEY_CHANNEL + "_" + roomId, index);
		editor.apply();
    }
    
    public static synchronized int getLatestReadMessageForRoomid(Context context, String roomId){
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	// Returns -1 when nothing has been stored for the room.
    	return prefs.getInt(KEY_CHANNEL + "_" + roomId, -1);
    }
    
    public static synchronized void setNotificationSettingForRoomId(Context context, String roomId, boolean showNotification){
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(KEY_CHANNEL_SHOW_NOTIFICATION +  "_" + roomId, showNotification);
    	editor.apply(); 
    }
    
    public static synchronized boolean getNotificationSettingForRoomid(Context context, String roomId){
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	// A missing key yields true, so notifications are on for any room that was never set; the
    	// getBoolean default only matters if the key vanishes between the two calls.
    	if(prefs.contains(KEY_CHANNEL_SHOW_NOTIFICATION + "_" + roomId)){
    		return prefs.getBoolean(KEY_CHANNEL_SHOW_NOTIFICATION + "_" + roomId, true);
    	}else{
			return true;
		}			
    }
    
    public static synchronized void setLastReceivedMessageForRoomId(Context context, String roomId, int index){
    	
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(KEY_CHANNEL_LAST_RECEIVED + "_" + roomId, index);
    	editor.apply();
    	
    }
    
    public static synchronized int getLastReceivedMessageForRoomId(Context context, String roomId){
    	
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	// Defaults to 0 when unset, unlike the -1 default of the read index.
    	return prefs.getInt(KEY_CHANNEL_LAST_RECEIVED + "_" + roomId, 0);
    	
    }
    
    public static synchronized int getCurrentMaxMessageIndex(Context context, String roomId){   	
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	// Unset rooms start from Integer.MAX_VALUE / 2, which is 1073741823.
    	return prefs.getInt(KEY_CHANNEL_MAX_INDEX + "_" + roomId, Integer.MAX_VALUE / 2);
    }
    
    public static synchronized void setCurrentMaxMessageIndex(Context context, String roomId){    	
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	// Reads and increments inside one synchronized call; e.g. the first call on an unset room
    	// stores 1073741824. Because apply updates the in-memory values immediately, the next read
    	// already sees the new number.
    	editor.putInt(KEY_CHANNEL_MAX_INDEX + "_" + roomId, getCurrentMaxMessageIndex(context, roomId) + 1);
    	editor.apply(); 
    }
    
    public static synchronized void setEditTextStateForRoomId(Context context, String roomId, String text){
    	
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	// Blank text means to remove
    	if(StringUtils.isBlank(text)){
    		// Blank or whitespace-only text is removed rather than stored, so the getter then
    		// falls back to "".
    		editor.remove(KEY_CHANNEL_EDIT_TEXT + "_" + roomId);
    	}else{
    		editor.putString(KEY_CHANNEL_EDIT_TEXT + "_" + roomId, text);
    	}
    	
    	editor.apply();
    }
    
    public static synchronized String geEditTextStateForRoomid(Context context, String roomId){    	
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	// Returns "" when no draft is stored for the room.
    	return prefs.getString(KEY_CHANNEL_EDIT_TEXT + "_" + roomId, "");    	    	   	
    }
    
    public static synchronized void setRoomExistForRoomId(Context context, String roomId, boolean exist){    	
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	// False is kept as an absent key, and the getter defaults to false, so both cases read the
    	// same.
    	if(!exist){
    		editor.remove(KEY_CHANNEL_ROOMID_EXIST + "_" + roomId);
    	}else{
    		editor.putBoolean(KEY_CHANNEL_ROOMID_EXIST + "_" + roomId, exist);
    	}    	    	
    	editor.apply();		
    }
    
    public static synchronized boolean isRoomExistForRoomId(Context context, String roomId){    	    	
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	return prefs.getBoolean(KEY_CHANNEL_ROOMID_EXIST + "_" + roomId, false);    	    	   	
    }
    
    public static synchronized void setActiveRoomId(Context context, String roomId){
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(KEY_ACTIVE_ROOM_ID, roomId);
    	editor.apply();
    }
    
    public static synchronized void removeActiveRoomId(Context context){
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.remove(KEY_ACTIVE_ROOM_ID);
    	editor.apply();
    }
    
    public static synchronized String getCurrentActiveRoom(Context context){
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	// Returns null when no room is active.
    	return prefs.getString(KEY_ACTIVE_ROOM_ID, null);
    }
    
    public static synchronized void setDeletedUsers(Context context, Set<String> deletedUserIds){
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Replaces the whole stored set rather than merging into it.
		editor.putStringSet(KEY_DELETED_USERS, deletedUserIds);
		editor.apply();
    }
    
    public static synchronized Set<String> getDeletedUsers(Context context){
    	SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
    	// Returns null, not an empty set, when no set was ever stored.
    	return prefs.getStringSet(KEY_DELETED_USERS, null);
    }

    public static synchronized void setNewMessageReceive(Context context, boolean newMessage) {
        SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_CHANNEL_NEW_MESSAGE, newMessage);
        editor.apply();
        // A sticky event is posted on every call, whether the flag is true or false, so
        // subscribers that register later still receive the latest one; the event is built with no
        // arguments, so they read the flag through hasNewMessage.
        EventBus.getDefault().postSticky(new NewMessageEvent());
    }

    public static synchronized boolean hasNewMessage(Context context){
        SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_CHANNEL_NEW_MESSAGE , false);
    }

    public static synchronized void clearChannelState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		// Clears every key in the current event's file, including the active room, deleted users
		// and new-message flag shared by all rooms.
		prefs.edit().clear().apply();
    }

	public static synchronized void clearRoomState(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Removes the room's draft, read index, notification setting, last received index and max
		// index.
		editor.remove(KEY_CHANNEL_EDIT_TEXT + "_" + roomId);
		editor.remove(KEY_CHANNEL + "_" + roomId);
		editor.remove(KEY_CHANNEL_SHOW_NOTIFICATION +  "_" + roomId);
		editor.remove(KEY_CHANNEL_LAST_RECEIVED + "_" + roomId);
		editor.remove(KEY_CHANNEL_MAX_INDEX + "_" + roomId);
		editor.apply();
	}
}
