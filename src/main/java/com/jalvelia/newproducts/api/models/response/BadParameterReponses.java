/*
 * Holds one failure response with error code BAD_PARAMETERS and ok set to 0; without an argument
 * it gets an OK upgrade meta, otherwise the given Meta.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class BadParameterReponses {
    
    public static class BadParameterReponse extends FormattedResponse {
        
        public BadParameterReponse() {
            ok = 0;
            error = "BAD_PARAMETERS";
            meta = new UpgradeOkMeta();
        }
        
        public BadParameterReponse(Meta meta) {
            ok = 0;
            error = "BAD_PARAMETERS";
            this.meta = meta;
        }
      
        
    }

}
