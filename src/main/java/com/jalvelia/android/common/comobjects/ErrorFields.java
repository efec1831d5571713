/*
 * Wraps a map of error field names to strings; the getter hands back the stored map itself, not a
 * copy.
 */
package com.jalvelia.android.common.comobjects;

import java.util.HashMap;

public class ErrorFields {

    private HashMap<String, String> error_fields;

    public HashMap<String, String> getErrorFields() {
        return error_fields;
    }

    public void setErrorFields(HashMap<String, String> error_fields) {
        this.error_fields = error_fields;
    }
}
