/*
 * Holds two failure responses, each setting ok to 0 and a fixed error code, and defaulting to an
 * OK upgrade meta unless a Meta is passed.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class IntegrityResponses {
    
    /**
     * Same error code and constructors as the top-level AccessDeniedResponse, but a separate type.
     */
    public static class AccessDeniedResponse extends FormattedResponse {
        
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
    
    /**
     * Uses the single combined code INVALID_EMAIL_OR_PASSWORD, so the reply does not say which
     * credential failed.
     */
    public static class InvalidCredentialsResponse extends FormattedResponse {
        
        public InvalidCredentialsResponse() {
            ok = 0;
            error = "INVALID_EMAIL_OR_PASSWORD";
            meta = new UpgradeOkMeta();
        }
        
        public InvalidCredentialsResponse(Meta meta) {
            ok = 0;
            error = "INVALID_EMAIL_OR_PASSWORD";
            this.meta = meta;
        }
      
        
    }

}
