package me.welretor.model;

/**
 * The server's answer to a meeting availability request. The app reads no fields from it.
 */
public class MeetingRequestResponse {
}
