package me.welretor.model;

/**
 * The server's answer to a poll answer. The app only needs to know that it arrived, so it reads no
 * fields from it.
 */
public class SinglePollResponse {
}
