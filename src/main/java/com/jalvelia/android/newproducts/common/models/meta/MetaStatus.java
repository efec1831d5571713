package com.jalvelia.android.newproducts.common.models.meta;

/**
 * The upgrade status the server sends in meta: one of the Meta.META_* constants.
 */
public class MetaStatus {
    public String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
