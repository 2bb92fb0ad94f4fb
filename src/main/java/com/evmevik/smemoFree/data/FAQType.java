/*
 * Immutable key and type string pair, stored exactly as given without any validation.
 */
package com.evmevik.smemoFree.data;

public class FAQType {
    private String key;
    private String type;

    public FAQType(String key, String type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return this.key;
    }

    public String getType() {
        return this.type;
    }
}
