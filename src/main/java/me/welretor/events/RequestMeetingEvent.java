package me.welretor.events;

/**
 * A step or result in the meeting request flow. The event type is a code that the screens switch
 * on (for example 15 for a cancelled meeting, 16 for a failed cancel); data is whatever that step
 * carries and may be null.
 */
public class RequestMeetingEvent<T> {

    private final T data;
    private final int eventType;

    public RequestMeetingEvent(T data, int eventType) {
        this.data = data;
        this.eventType = eventType;
    }

    public T getData() {
        return data;
    }

    public int getEventType() {
        return eventType;
    }
}
