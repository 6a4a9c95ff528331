/*
 * Writes rows straight into the user, activity, activity group and hashtag tables with
 * Rows.insert, then reads them back through the feed URIs using the activity projection. The first
 * test covers the feed, hashtag, group and single-activity URIs, how ActivityFeedItem reads the
 * joined source user, and whether storing an activity notifies an observer on the feed cursor. The
 * second covers feeds by grouping id and the delete task, and the third covers the hashtag prefix
 * search.
 */
package me.welretor.db.dao;

import static me.welretor.db.dao.Rows.column;
import static me.welretor.db.dao.Rows.insert;
import static me.welretor.db.dao.Rows.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.tasks.DeleteActivityFeedItemAndGroupTask;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The feed URIs of ActivityGroupTable and ActivityTable as the feed screens read them: with the
 * activity projection, joined with the source users.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedProviderTest {

    /**
     * The projection the feed screens query with; ActivityFeedItem reads its columns from a cursor
     * made with it.
     */
    private static final String[] FEED = UtilCursor.IActivityQuery.PROJECTION;

    /**
     * Each activity gets the mapping id "m-" plus its own id, which buildByMappingId looks up
     * below.
     */
    private static void activity(String id, String groupId, long created, String sourceUserId, String notes) {
        insert(ActivityTable.CONTENT_URI, "activity_id", id, "activity_group_id", groupId, "mapping_id", "m-" + id,
                "created", created, "source_user_id", sourceUserId, "notes", notes);
    }

    private static java.util.List<String> feedIds(Uri uri, String selection, String... args) {
        // An empty argument list becomes null, so a selection without placeholders is not handed
        // any arguments.
        return column(uri, FEED, selection, args.length == 0 ? null : args, "activity_id");
    }

    @Test
    public void feedHashtagAndGroupUrisServeActivitiesWithTheirSourceUsersNewestFirst() {
        insert(UserTable.CONTENT_URI, "user_id", "7", "first_name", "Ann", "last_name", "Bell");
        activity("a1", "g1", 100, "7", "Great talk #android");
        activity("a2", "g1", 300, "7", "Lunch");
        // a3's source user 9 has no user row, yet a3 still appears in the feed with source id 9.
        activity("a3", "g2", 200, "9", "#android rocks");

        // The activity feed and the hashtag feed read the group table's URI.
        Cursor feed = resolver().query(ActivityGroupTable.CONTENT_URI, FEED, null, null, "created DESC");
        // Sorted by created, descending: a2 (300), then a3 (200), then a1 (100).
        assertEquals(Arrays.asList("a2", "a3", "a1"), column(feed, "activity_id"));
        feed.moveToFirst();
        ActivityFeedItem newest = new ActivityFeedItem(feed, Utils.createGsonParser());
        assertEquals("Ann Bell", newest.getSource().createUserViewName());
        assertEquals("g1", newest.getActivityGroupId());
        feed.moveToPosition(1);
        // Position 1 is a3, whose source is user 9.
        assertEquals("9", new ActivityFeedItem(feed, Utils.createGsonParser()).getSource().getId());

        // No sort order is passed here, yet the URI's own order still puts a3 (200) before a1
        // (100).
        assertEquals(Arrays.asList("a3", "a1"), feedIds(ActivityGroupTable.CONTENT_URI, "activity.notes LIKE ?", "%#android%"));
        // Group g1 holds only a1 and a2, again newest first.
        assertEquals(Arrays.asList("a2", "a1"), feedIds(ActivityGroupTable.buildbyActivityGroupId("g1"), null));
        assertEquals(Collections.singletonList("a3"), feedIds(ActivityTable.buildbyActivityId("a3"), null));
        assertEquals(Collections.singletonList("a1"), feedIds(ActivityTable.buildByMappingId("m-a1"), null));

        // A loader on the feed reloads when an activity is stored.
        final AtomicBoolean changed = new AtomicBoolean();
        // The observer stays on the open cursor, so the insert below must notify a URI this cursor
        // watches.
        feed.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed.set(true);
            }
        });
        activity("a4", "g3", 400, "7", "Later");
        // A ContentObserver with a null handler is called directly, so onChange has already run by
        // the time insert returns.
        assertTrue(changed.get());
        feed.close();
    }

    @Test
    public void profileFeedHoldsTheGroupsOfItsGroupingAndDeletingAPostTakesItsGroupOut() {
        activity("a1", "g1", 100, "7", "First");
        activity("a2", "g2", 200, "8", "Other");
        activity("a3", "g1", 300, "7", "Second");
        // Only g1 gets grouping id 7; g2 is stored without one.
        insert(ActivityGroupTable.CONTENT_URI, "activity_group_id", "g1", "grouping_id", "7");
        insert(ActivityGroupTable.CONTENT_URI, "activity_group_id", "g2");

        assertEquals(Arrays.asList("a3", "a1"), feedIds(ActivityGroupTable.buildActivitiesByActivityGroupingIdUri("7"), null));
        // Grouping id "0" answers g2, the group stored without a grouping_id.
        assertEquals(Collections.singletonList("a2"), feedIds(ActivityGroupTable.buildActivitiesByActivityGroupingIdUri("0"), null));

        // With Runnable::run as the executor, the task's background work runs on this thread
        // before executeOnExecutor returns.
        new DeleteActivityFeedItemAndGroupTask("a1", "g1").executeOnExecutor(Runnable::run);

        // a3 is also in g1 and stays in the whole feed, but grouping 7 is left with nothing, so
        // the g1 group row is gone.
        assertEquals(Arrays.asList("a3", "a2"), feedIds(ActivityGroupTable.CONTENT_URI, null));
        assertTrue(feedIds(ActivityGroupTable.buildActivitiesByActivityGroupingIdUri("7"), null).isEmpty());
        assertEquals(Collections.singletonList("a2"), feedIds(ActivityGroupTable.buildActivitiesByActivityGroupingIdUri("0"), null));
    }

    @Test
    public void hashtagSearchGivesTheTenMostUsedTagsStartingWithTheText() {
        // Tags and0 to and11 get counts 0 to 11, so twelve tags match the prefix "and".
        for (int i = 0; i < 12; i++) {
            insert(HashtagTable.CONTENT_URI, "name", "and" + i, "count", i);
        }
        insert(HashtagTable.CONTENT_URI, "name", "ios", "count", 50);
        insert(HashtagTable.CONTENT_URI, "name", "o'neil", "count", 1);
        String[] projection = {"name", "count"};

        java.util.List<String> found = column(HashtagTable.buildHashtagSearchUri("and"), projection, null, null, "name");
        assertEquals(10, found.size());
        // Ordered by count, descending: and11 (11), and10 (10), and9 (9). With ten kept, and1 and
        // and0 fall out.
        assertEquals(Arrays.asList("and11", "and10", "and9"), found.subList(0, 3));
        // The quote in the search text is matched literally and does not break the query.
        assertEquals(Collections.singletonList("o'neil"), column(HashtagTable.buildHashtagSearchUri("o'"), projection, null, null, "name"));
        // buildHashtagUri finds one tag by its exact name; its count comes back as text.
        assertEquals(Collections.singletonList("50"), column(HashtagTable.buildHashtagUri("ios"), projection, null, null, "count"));
    }
}
