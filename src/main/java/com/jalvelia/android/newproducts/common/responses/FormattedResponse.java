package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.meta.Meta;

/**
 * Envelope every reply shares: ok (1 or 0), an error code and the meta block. Gson fills it
 * directly, and the replies in this package extend it.
 */
public class FormattedResponse {
    public int ok;
    public String error;
    public Meta meta;

    public FormattedResponse() {
    }

    public int getOk() {
        return ok;
    }

    public String getError() {
        return error;
    }

    public Meta getMeta() {
        return meta;
    }
}
