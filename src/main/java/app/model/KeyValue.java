/*
 * Serializable pair of a string key and a string value, both fixed at construction because no
 * setters exist.
 */
package app.model;

import java.io.Serializable;

public class KeyValue implements Serializable {

    private String key;
    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
