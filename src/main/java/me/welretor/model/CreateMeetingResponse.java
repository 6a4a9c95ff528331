package me.welretor.model;

/**
 * The server's answer to a new meeting request. The app reads no fields from it.
 */
public class CreateMeetingResponse {
}
