package me.welretor.events;

/**
 * Posted sticky when a new chat message has arrived, so screens opened later still see it.
 */
public class NewMessageEvent {
}
