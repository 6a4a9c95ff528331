/*
 * Three tests over the user and booth staff URIs, all on rows stored through Rows.insert.
 * threeUsers stores three complete users in an order against every sort checked, so any expected
 * order comes from the provider. The first test narrows users by search text, id lists and id; the
 * second orders group members, leaderboards and booth staff; the third signs in user 1 and follows
 * and unfollows user 2 with ConnectionsUpdateProviderTask run on the calling thread.
 */
package me.welretor.db.dao;

import static me.welretor.db.dao.Rows.column;
import static me.welretor.db.dao.Rows.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.StateManager;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.ConnectionsUpdateProviderTask;

/**
 * The user URIs of UserTable (search, id lists, mentions, groups, leaderboards, follow links) and the
 * booth staff URIs of UserExhibitorMappingTable.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProviderTest {

    private static void user(String id, String first, String last, String company, String title, int points, int score) {
        insert(UserTable.CONTENT_URI, "user_id", id, "first_name", first, "last_name", last, "company", company,
                "title", title, "points", points, "score", score);
    }

    private static void threeUsers() {
        // Stored against the order of every sort below.
        user("3", "Cleo", "Cole", "Globex", "Acme fan", 7, 20);
        user("2", "Bob", "Adams", "Initech", "Dev", 9, 10);
        user("1", "Ann", "Bell", "Acme", "CTO", 5, 30);
    }

    @Test
    public void searchIdListsMentionsAndOneUserNarrowTheUsers() {
        // An incomplete row of user 1 besides the complete one, which comes first.
        insert(UserTable.CONTENT_URI, "user_id", "1", "first_name", "Old", "is_complete", 0);
        threeUsers();

        // acme matches Ann by company and Cleo by title; user 1 appears once though two rows carry
        // its id.
        assertEquals(Arrays.asList("1", "3"), column(UserTable.buildSearchUri("acme"), "user_id"));
        // Both words match, bob the first name and ad the start of Adams.
        assertEquals(Collections.singletonList("2"), column(UserTable.buildSearchUri("bob ad"), "user_id"));
        // Asked for 3 then 2, the rows come back 2 then 3, so the given order is not kept.
        assertEquals(Arrays.asList("2", "3"), column(UserTable.buildUserListApi(Arrays.asList("3", "2")), "user_id"));
        // Limited to ids 2 and 3, Ann is out even though she matches.
        assertEquals(Collections.singletonList("3"),
                column(UserTable.buildSearchSubsetOfUsersUri(Arrays.asList("2", "3"), "acme"), "user_id"));
        // Names starting with the text, leaving out the users already mentioned.
        assertEquals(Collections.singletonList("1"),
                column(UserTable.buildMentionSearchUri("b", Collections.singletonList("2")), "user_id"));
        assertEquals(Arrays.asList("Ann", "Old"), column(UserTable.buildGetByUserId("1"), "first_name"));
    }

    @Test
    public void groupsSortByNameOrPointsLeaderboardsByScoreAndBoothStaffByName() {
        threeUsers();
        insert(DDProvider.UserGroupMembers.CONTENT_URI, "user_id", "1", "group_id", "g");
        insert(DDProvider.UserGroupMembers.CONTENT_URI, "user_id", "3", "group_id", "g");

        assertEquals(Arrays.asList("1", "3"), column(UserTable.buildGetUserInGroup("g"), "user_id"));
        // By points: Cleo 7 over Ann 5.
        assertEquals(Arrays.asList("3", "1"), column(UserTable.buildGetUserPointsInGroup("g"), "user_id"));
        // By score: Ann 30 over Cleo 20.
        assertEquals(Arrays.asList("1", "3"), column(UserTable.buildLeaderboardForUserGroupUri("g"), "user_id"));
        // The global leaderboard takes all three by score, 30, 20 and 10.
        assertEquals(Arrays.asList("1", "3", "2"), column(UserTable.LEADERBOARD_URI, "user_id"));
        insert(DDProvider.UserGroupMembers.CONTENT_URI, "user_id", "2", "group_id", "g");
        // Bob's 9 points put him first once he joins: 9, 7, 5.
        assertEquals(Arrays.asList("2", "3", "1"), column(UserTable.buildGetUserPointsInGroup("g"), "user_id"));

        // An exhibitor's booth staff.
        insert(UserExhibitorMappingTable.CONTENT_URI, "mapping_id", 1, "item_id", "e1", "user_id", "1");
        insert(UserExhibitorMappingTable.CONTENT_URI, "mapping_id", 2, "item_id", "e1", "user_id", "2");
        insert(UserExhibitorMappingTable.CONTENT_URI, "mapping_id", 3, "item_id", "e2", "user_id", "3");
        // The same two staff of e1 come back as 2 then 1 here and as 1 then 2 from the id URI
        // below.
        assertEquals(Arrays.asList("2", "1"), column(UserExhibitorMappingTable.buildGetLocalBoothStaffUsersByExhibitorId("e1"), "user_id"));
        assertEquals(Arrays.asList("1", "2"), column(UserExhibitorMappingTable.buildGetBoothStaffUserIdsByExhibitorId("e1"), "user_id"));
    }

    @Test
    public void followingAndUnfollowingWriteTheLinksBothListsRead() {
        threeUsers();
        Context context = RuntimeEnvironment.getApplication();
        User me = new User();
        me.setId("1");
        StateManager.setLoggedIn(context, me, "token");
        // User 3 already follows user 2 through a link inserted directly.
        insert(UserTable.buildUserFollowedByUri(), "user_id", "2", "follower_id", "3");

        // true follows user 2 as the signed-in user 1; Runnable::run makes the write finish before
        // the next line.
        new ConnectionsUpdateProviderTask(context, true).executeOnExecutor(Runnable::run, "2");
        assertEquals(Arrays.asList("1", "3"), column(UserTable.buildUserFollowedByUri("2"), "user_id"));
        assertEquals(Collections.singletonList("2"), column(UserTable.buildUserFollowingUri("1"), "user_id"));

        // false removes only user 1's link; user 3's stays.
        new ConnectionsUpdateProviderTask(context, false).executeOnExecutor(Runnable::run, "2");
        assertEquals(Collections.singletonList("3"), column(UserTable.buildUserFollowedByUri("2"), "user_id"));
        assertTrue(column(UserTable.buildUserFollowingUri("1"), "user_id").isEmpty());
    }
}
