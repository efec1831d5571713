package com.jalvelia.android.common.comobjects;

/**
 * The upgrade status of the old API's meta block.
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
