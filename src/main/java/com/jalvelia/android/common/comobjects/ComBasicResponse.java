/*
 * Plain holder with one getter and setter per field and no checks or logic. Unset objects stay
 * null and an unset ok stays 0, so callers must test for null before reading error, errors,
 * error_fields or meta.
 */
package com.jalvelia.android.common.comobjects;

import java.util.HashMap;

/**
 * Envelope of the old API's replies: ok, the error code or codes, the fields in error and meta.
 */
public class ComBasicResponse {
    private int ok;
    private String error;
    private String[] errors;
    private HashMap<String, String> error_fields;
    private Meta meta;

    public int getOk() {
        return ok;
    }

    public void setOk(int ok) {
        this.ok = ok;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the array itself, not a copy, so changes by the caller show in this object.
     */
    public String[] getErrors() {
        return errors;
    }

    public void setErrors(String[] errors) {
        this.errors = errors;
    }

    /**
     * Returns the map itself, so entries the caller adds or removes change this response.
     */
    public HashMap<String, String> getError_fields() {
        return error_fields;
    }

    public void setError_fields(HashMap<String, String> error_fields) {
        this.error_fields = error_fields;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
