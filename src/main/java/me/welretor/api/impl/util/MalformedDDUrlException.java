package me.welretor.api.impl.util;

/**
 * Thrown while parsing an app route whose parts do not make a valid target.
 */
public class MalformedDDUrlException extends Exception {

    public MalformedDDUrlException() {
        // The message is fixed, so callers cannot tell which part was wrong.
        super("Malformed app url");
    }
}
