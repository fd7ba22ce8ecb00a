package com.teldafen.lib.concat;

import com.teldafen.lib.pojo.DropdownItemObject;

/**
 * Callbacks of the dropdown columns.
 */
public interface DropdownI {

    /** A row was picked in a single-row column. */
    interface SingleRow {
        void onSingleChanged(DropdownItemObject singleRowObject);
    }
}
