package me.welretor.model.activityfeed;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.welretor.db.tables.ActivityTable.ActivityColumns;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.RatingsToComplete;
import me.welretor.model.Satisfaction;
import me.welretor.model.SurveyToComplete;
import me.welretor.model.TargetedOffer;
import me.welretor.model.User;
import me.welretor.ui.agenda.UpcomingSessions;

/**
 * One activity of the feed: who did it (the source), what it is about (the target) and what it
 * carries, as sent by the server and as stored in the activity table. The mapping id is the id of
 * the underlying record, for example the check-in id of a check-in activity.
 */
public class ActivityFeedItem implements Serializable {

    /**
     * A check-in's activity id is its check-in id behind this prefix.
     */
    private static final String CHECKIN_ACTIVITY_ID_PREFIX = "checkin_";

    private String activityId;
    private String activityGroupId;
    private String mappingId;
    private String type;
    private User source;
    private Target target;
    private String notes;
    private Date created;
    private List<Image> images;
    private List<CallToAction> callToAction;
    private List<TargetedOffer> offers;
    private List<CheckinComment> comments;
    private ActivityContext activityContext;
    private boolean isTargetedAd;

    /**
     * Reads an activity row by column name. The list and context columns hold JSON, which gson
     * turns back into objects. The source is read from the user columns the row holds; when it has
     * none, the source is a user holding only the source_user_id.
     */
    public ActivityFeedItem(Cursor cursor, Gson gson) {
        this.activityId = getString(cursor, ActivityColumns.ACTIVITY_ID);
        this.activityGroupId = getString(cursor, ActivityColumns.ACTIVITY_GROUP_ID);
        this.mappingId = getString(cursor, ActivityColumns.MAPPING_ID);
        this.type = getString(cursor, ActivityColumns.TYPE);
        this.notes = getString(cursor, ActivityColumns.NOTES);
        int createdIndex = cursor.getColumnIndex(ActivityColumns.CREATED);
        this.created = createdIndex == -1 ? null : new Date(cursor.getLong(createdIndex));

        this.source = User.createUserFromCursor(cursor);
        if (this.source.getId() == null) {
            this.source.setId(getString(cursor, ActivityColumns.SOURCE_USER_ID));
        }

        String targetId = getString(cursor, ActivityColumns.TARGET_ID);
        if (targetId != null) {
            this.target = new Target();
            this.target.id = targetId;
            this.target.name = getString(cursor, ActivityColumns.TARGET_NAME);
        }

        this.images = fromJson(gson, getString(cursor, ActivityColumns.IMAGES), new TypeToken<List<Image>>() {});
        this.callToAction = fromJson(gson, getString(cursor, ActivityColumns.CALL_TO_ACTION), new TypeToken<List<CallToAction>>() {});
        this.offers = fromJson(gson, getString(cursor, ActivityColumns.OFFERS), new TypeToken<List<TargetedOffer>>() {});
        this.comments = fromJson(gson, getString(cursor, ActivityColumns.COMMENTS), new TypeToken<List<CheckinComment>>() {});
        this.activityContext = fromJson(gson, getString(cursor, ActivityColumns.ACTIVITY_CONTEXT), new TypeToken<ActivityContext>() {});
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * Null for a NULL or empty column.
     */
    private static <T> T fromJson(Gson gson, String json, TypeToken<T> type) {
        return json == null || json.isEmpty() ? null : gson.<T>fromJson(json, type.getType());
    }

    /**
     * The activity id of a check-in, for example "checkin_42" for check-in 42.
     */
    public static String createActivityIdFromCheckinId(String checkinId) {
        return CHECKIN_ACTIVITY_ID_PREFIX + checkinId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityGroupId() {
        return activityGroupId;
    }

    public String getMappingId() {
        return mappingId;
    }

    /**
     * What kind of activity this is, for example "follow" or "favorite".
     */
    public String getType() {
        return type;
    }

    public User getSource() {
        return source;
    }

    public Target getTarget() {
        return target;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * When the activity happened, as the server sends it; the feed is sorted by it.
     */
    public Date getCreated() {
        return created;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<CallToAction> getCallToAction() {
        return callToAction;
    }

    public List<TargetedOffer> getTargetedOffers() {
        return offers;
    }

    /**
     * The comments on a check-in activity.
     */
    public List<CheckinComment> getComments() {
        return comments;
    }

    /**
     * What a card activity is about, such as the session to rate; null for other activities.
     */
    public ActivityContext getActivityContext() {
        return activityContext;
    }

    /**
     * True for a promoted post that advertises an exhibitor; its call to action leads to a meeting
     * request with that exhibitor.
     */
    public boolean isTargetedAd() {
        return isTargetedAd;
    }

    /**
     * What an activity is about, such as a session or a user.
     */
    public static class Target implements Serializable {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The data of the feed's cards; each card activity fills the part it needs.
     */
    public static class ActivityContext implements Serializable {

        private RatingsToComplete ratingsToComplete;
        private Satisfaction satisfaction;
        private List<SurveyToComplete> surveysToComplete;
        private UpcomingSessions favorite;

        public RatingsToComplete getRatingsToComplete() {
            return ratingsToComplete;
        }

        public Satisfaction getSatisfaction() {
            return satisfaction;
        }

        public List<SurveyToComplete> getSurveysToComplete() {
            return surveysToComplete;
        }

        /**
         * The user's next bookmarked session, for the upcoming-session card.
         */
        public UpcomingSessions getFavorite() {
            return favorite;
        }
    }
}
