/*
 * Success response with ok set to 1 and no error code set here; meta defaults to an OK upgrade
 * meta unless one is passed in.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class OkResponse extends FormattedResponse {
    
    public OkResponse() {
        ok = 1;
        meta = new UpgradeOkMeta();
    }
    
    public OkResponse(Meta meta) {
        ok = 1;
        this.meta = meta;
    }
    
    
}
