package me.welretor.model.activityfeed;

import java.io.Serializable;

/**
 * A button on a promoted post: its title and the route it opens.
 */
public class CallToAction implements Serializable {

    private String title;
    private String route;

    public String getTitle() {
        return title;
    }

    public String getRoute() {
        return route;
    }
}
