package me.welretor.model;

import java.util.List;

/**
 * The meetings service's answer: the user's meetings, or the one meeting asked for.
 */
public class MeetingModel {

    /**
     * Holds a single meeting when only one meeting was asked for.
     */
    private List<Meeting> meetings;

    public List<Meeting> getMeetings() {
        return meetings;
    }
}
