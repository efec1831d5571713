/*
 * Error response with ok set to 0 and error code ACCESS_DENIED; the no-argument constructor
 * attaches an OK upgrade meta, while the other stores the Meta it is given.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class AccessDeniedResponse extends FormattedResponse {
    
    public AccessDeniedResponse() {
        ok = 0;
        error = "ACCESS_DENIED";
        meta = new UpgradeOkMeta();
    }
    
    public AccessDeniedResponse(Meta meta) {
        ok = 0;
        error = "ACCESS_DENIED";
        this.meta = meta;
    }
  
    
}
