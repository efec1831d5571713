/*
 * Generic failure response with ok set to 0 and error code INTERNAL_ERROR; the no-argument form
 * attaches an OK upgrade meta, the other stores the Meta it receives.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class InternalErrorResponse extends FormattedResponse {

    
    public InternalErrorResponse() {
        ok = 0;
        error = "INTERNAL_ERROR";
        meta = new UpgradeOkMeta();
    }
    
    public InternalErrorResponse(Meta meta) {
        ok = 0;
        error = "INTERNAL_ERROR";
        this.meta = meta;
    }
   
    
}
