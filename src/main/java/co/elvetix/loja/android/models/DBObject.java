/*
 * Serializable base model that holds an object id. Only subclasses can create it, through the
 * protected constructor.
 */
package co.elvetix.loja.android.models;

import java.io.Serializable;

public class DBObject implements Serializable {


    protected String objectId;

    protected DBObject() {

    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
