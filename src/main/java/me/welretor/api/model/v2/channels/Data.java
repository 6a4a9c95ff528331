package me.welretor.api.model.v2.channels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The content of a chat message. The chat server names the text "body" in lower case, unlike the
 * message's own fields.
 */
public class Data implements Serializable {

    /**
     * Without this, the shared upper camel case naming would read and write "Body".
     */
    @SerializedName("body")
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
