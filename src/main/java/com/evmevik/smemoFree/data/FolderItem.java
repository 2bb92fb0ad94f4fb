/*
 * Mutable record of one folder, holding an id, name, color, type, index, timestamp and int sync
 * flag. Values are set through the constructor or setters and serialized by toJSONObject under
 * fixed upper-case keys, which a list of folders uses to build its JSON array.
 */
package com.evmevik.smemoFree.data;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderItem {
    private int color;
    private int id;
    private int index;
    private int isSync;
    private String name;
    private long timestamp;
    private int type;

    public FolderItem(int id, String name, int color, int type, int index, long timestamp, int isSync) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.type = type;
        this.index = index;
        this.timestamp = timestamp;
        this.isSync = isSync;
    }

    public int getColor() {
        return this.color;
    }

    public int getID() {
        return this.id;
    }

    public int getIndex() {
        return this.index;
    }

    public int getIsSync() {
        return this.isSync;
    }

    public String getName() {
        return this.name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getType() {
        return this.type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setID(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds a new object on each call. A JSONException is printed and the object is returned as
     * filled so far. A null name leaves out FOLDER_NAME, because org.json removes a key that is
     * put with a null value.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("FOLDER_ID", this.id);
            object.put("FOLDER_NAME", this.name);
            object.put("FOLDER_COLOR", this.color);
            object.put("FOLDER_TYPE", this.type);
            object.put("FOLDER_INDEX", this.index);
            object.put("FOLDER_TIMESTAMP", this.timestamp);
            object.put("IS_SYNC", this.isSync);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
