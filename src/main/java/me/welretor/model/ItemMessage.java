package me.welretor.model;

/**
 * The server's answer to a message sent about an item. The app only needs to know that it
 * arrived, so it reads no fields from it.
 */
public class ItemMessage {
}
