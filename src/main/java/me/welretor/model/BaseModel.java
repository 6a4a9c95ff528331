package me.welretor.model;

import android.content.ContentProviderOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fields shared by the server models: the id, the last update time and the disabled flag that the
 * server sets on records it has removed.
 */
public abstract class BaseModel implements Serializable {

    protected String id;
    protected Date updated;
    protected boolean isDisabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getUpdated() {
        return updated;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    /**
     * The operations that store this model in the content provider. A model that is not cached
     * through the provider has none; cached models override this.
     */
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... extra) {
        // A new list on every call, so a caller may add to it.
        return new ArrayList<>();
    }
}
