package me.welretor.api.model.v2.requests;

/**
 * A message mailed to a user through the server; the server echoes it back.
 */
public class UserMessage {

    /**
     * Written as "Message" when BaseService.toJson serializes it.
     */
    private String message;

    public UserMessage(String message) {
        this.message = message;
    }
}
