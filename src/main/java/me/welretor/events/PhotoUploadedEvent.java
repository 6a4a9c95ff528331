package me.welretor.events;

/**
 * Posted once a photo upload has finished.
 */
public class PhotoUploadedEvent {
}
