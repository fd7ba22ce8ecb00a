package com.teldafen.lib.pojo;

/**
 * One row of a dropdown column: id, text shown, and value.
 */
public class DropdownItemObject {
    public final int id;
    public final String text;
    public final String value;

    public DropdownItemObject(int id, String text, String value) {
        this.id = id;
        this.text = text;
        this.value = value;
    }
}
