/*
 * Holds one chat room's fields and moves them between the local database and model form. Two
 * cursor readers rebuild a room from fixed column positions: one reads every column, and the other
 * stops at the membership flag. getContentValues writes the fields back under named columns and
 * stores the topic-only fields just for TOPIC rooms. getContentProviderOperation turns a room into
 * a batch that either inserts its row or, for a disabled room, deletes the room, its messages and
 * its user links and clears its saved channel state.
 */
package me.welretor.api.model.v2.channels;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.image.Utils;
import me.welretor.model.BaseModel;

import org.apache.commons.lang3.repacked.StringUtils;

public class Room extends BaseModel {

	private String type;
	private String title;
	private List<String> members;
	private Date created;
	private int count;
	private String image;
	private String description;
	private int memberCount;
	/**
	 * Kept as a list in memory but stored as one comma-joined string; stays null when the stored
	 * value is blank.
	 */
	private List<String> sampleMembers;
	/**
	 * Stored as 1 or 0 and written only for TOPIC and SESSION rooms.
	 */
	private boolean isMember;
	/**
	 * Written to the database only for TOPIC rooms.
	 */
	private int sortOrder;
	/**
	 * Persisted as JSON through the v2 chat Gson parser and read back with the same parser.
	 */
	private Message lastMessage;


	public Room() {
	}

	public Room(String type, String title, List<String> members, Date created) {
		this.type = type;
		this.title = title;
		this.members = members;
		this.created = created;
	}

	/**
	 * Expects the cursor columns in a fixed order starting at index 1; index 0 is not read. Member
	 * count sits at 7 and description at 8, so reordering the query's columns would put values
	 * into the wrong fields.
	 */
	public Room(Cursor cursor) {
		this.id = cursor.getString(1);
		this.type = cursor.getString(2);
		this.title = cursor.getString(3);
		this.created = new Date(cursor.getLong(4));
		this.count = cursor.getInt(5);
		this.image = cursor.getString(6);
		this.description = cursor.getString(8);
		this.memberCount = cursor.getInt(7);

		String sampleMemberStr = cursor.getString(9);
		if (StringUtils.isNotBlank(sampleMemberStr)) {
			// Example: a stored value of u1,u2 becomes the list [u1, u2].
			String[] sampleMemberIds = sampleMemberStr.split(",");
			this.sampleMembers = new ArrayList<>();
			Collections.addAll(this.sampleMembers, sampleMemberIds);
		}

		this.isMember = cursor.getInt(10) == 1;
		this.sortOrder = cursor.getInt(11);
		this.lastMessage = Message.createMessage(cursor.getString(12),
				Utils.createV2GsonChatParser());
	}

	/**
	 * Uses the same column layout as the constructor but reads only through index 10, so sortOrder
	 * stays 0 and lastMessage stays null, and the cursor can stop after column 10.
	 */
	public static Room createCacheRoom(Cursor cursor) {
		Room room = new Room();
		room.id = cursor.getString(1);
		room.type = cursor.getString(2);
		room.title = cursor.getString(3);
		room.created = new Date(cursor.getLong(4));
		room.count = cursor.getInt(5);
		room.image = cursor.getString(6);
		room.description = cursor.getString(8);
		room.memberCount = cursor.getInt(7);

		String sampleMemberStr = cursor.getString(9);
		if (StringUtils.isNotBlank(sampleMemberStr)) {
			String[] sampleMemberIds = sampleMemberStr.split(",");
			room.sampleMembers = new ArrayList<>();
			Collections.addAll(room.sampleMembers, sampleMemberIds);
		}

		room.isMember = cursor.getInt(10) == 1;

		return room;
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isMember() {
		return isMember;
	}

	public void setIsMember(boolean isMember) {
		this.isMember = isMember;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public List<String> getSampleMembers() {
		return sampleMembers;
	}

	public void setSampleMembers(List<String> sampleMembers) {
		this.sampleMembers = sampleMembers;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getMembers() {
		return members;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * created and type must be non-null, because both are dereferenced here.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("room_id", this.id);
		cv.put("type", this.type);
		cv.put("title", this.title);
		cv.put("created", this.created.getTime());
		cv.put("count", this.count);

		if (this.type.equals("TOPIC")) {
			cv.put("image", this.image);
			cv.put("member_count", this.memberCount);
			cv.put("description", this.description);

			// A null or empty list writes no sample_members value, which matches the readers: they
			// treat a blank value as no list.
			if (this.sampleMembers != null && !this.sampleMembers.isEmpty())
				cv.put("sample_members", buildSampleMemberCsv());

			cv.put("sort_order", this.sortOrder);
		}

		if (this.type.equals("TOPIC") || this.type.equals("SESSION")) {
			cv.put("is_member", this.isMember ? 1 : 0);
		}

		cv.put("last_message", Message.createMessageJson(this.lastMessage,
				Utils.createV2GsonChatParser()));

		return cv;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Room{");
		sb.append("type='").append(type).append('\'');
		sb.append(", title='").append(title).append('\'');
		sb.append(", members=").append(members);
		sb.append(", created=").append(created);
		sb.append(", count=").append(count);
		sb.append(", image='").append(image).append('\'');
		sb.append(", description='").append(description).append('\'');
		sb.append(", memberCount=").append(memberCount);
		sb.append(", sampleMembers=").append(sampleMembers);
		sb.append(", isMember=").append(isMember);
		sb.append(", sortOrder=").append(sortOrder);

		sb.append('}');
		return sb.toString();
	}


	/**
	 * Joins the ids with commas and no trailing separator, e.g. [u1, u2, u3] gives u1,u2,u3.
	 */
	private String buildSampleMemberCsv() {
		String csvIds = "";
		for (String id : this.sampleMembers) {
			csvIds += id;
			if (this.sampleMembers.indexOf(id) < this.sampleMembers.size() - 1)
				csvIds += ",";
		}

		return csvIds;
	}

	@Override
	public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... extra) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

		// A disabled room is removed together with its messages and its room-user rows, all keyed
		// by this room's id.
		if (this.isDisabled()) {
			batch.add(ContentProviderOperation.newDelete(RoomTable.buildRoomForIdUri(this.id)).build());

			batch.add(ContentProviderOperation.newDelete(MessageTable.buildMessageForRoomIdUri(this.id)).build());

			batch.add(
					ContentProviderOperation.newDelete(RoomUserTable.buildRoomUserForRoomIdUri(this.id)).build());

			// Runs as soon as the batch is built, not when the batch is applied.
			ChannelStateManager.clearRoomState(WelreTorApplication.getInstance(), this.id);
		} else {
			// A room that is not disabled gets a plain insert of its getContentValues.
			batch.add(ContentProviderOperation.newInsert(RoomTable.CONTENT_URI)
					.withValues(getContentValues()).build());
		}

		return batch;
	}

}
