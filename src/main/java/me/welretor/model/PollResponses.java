package me.welretor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The answers a poll has received so far: the total count, the count per option and a few of the
 * users who answered last.
 */
public class PollResponses implements Serializable {

    /**
     * The total answer count across all options.
     */
    private int count;
    private List<PollResponseOption> options;
    /**
     * The constructor never sets this, so responses built from the poll table have a null list
     * here.
     */
    private List<User> recentUsers;

    /**
     * The responses as kept in the poll table, which does not keep the recent users.
     */
    public PollResponses(int count, List<PollResponseOption> options) {
        this.count = count;
        this.options = options;
    }

    public int getCount() {
        return count;
    }

    public List<PollResponseOption> getOptions() {
        return options;
    }

    public List<User> getRecentUsers() {
        return recentUsers;
    }

    /**
     * How many answers one option has received.
     */
    public static class PollResponseOption implements Serializable {

        /**
         * The option id that this count belongs to.
         */
        private String id;
        private int count;

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }
    }
}
