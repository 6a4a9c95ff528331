package me.welretor.api.impl.base;

import com.google.gson.JsonArray;

/**
 * The envelope every API answer comes in: the value on success, or a message and an error code
 * when the server refuses the call. Field names map to the JSON keys through the upper camel case
 * naming of BaseJsonParser ("Value", "Message", "ErrorCode", "Confirmation").
 */
public class ApiResponse<T> {

    private T value;
    private String message;
    /**
     * Zero, which is also the value when the "ErrorCode" key is absent, means success.
     */
    private int errorCode;
    /**
     * Cards the server asks the app to show after an action, such as answering a poll.
     */
    private JsonArray confirmation;

    /**
     * Used by Gson and by parseJSONFirstV2, which fills the fields in afterwards.
     */
    public ApiResponse() {
    }

    public ApiResponse(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public JsonArray getConfirmation() {
        return confirmation;
    }

    /**
     * A response without an error code is a success, whatever its value.
     */
    public boolean isSuccess() {
        // A message sent without an error code still counts as success.
        return errorCode == 0;
    }
}
