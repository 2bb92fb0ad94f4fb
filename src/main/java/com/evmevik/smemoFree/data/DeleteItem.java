/*
 * Immutable pair of an item id and a deletion time, both kept as strings without parsing or
 * checks.
 */
package com.evmevik.smemoFree.data;

public class DeleteItem {
    private String deleteTime;
    private String id;

    public DeleteItem(String id, String deleteTime) {
        this.id = id;
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return this.deleteTime;
    }

    public String getID() {
        return this.id;
    }
}
