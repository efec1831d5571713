/*
 * Defines the user-alert result and its two failure cases as nested response types. The result
 * type sets ok to 1 and stores the given alert set and Meta as passed. Each failure sets ok to 0
 * and a fixed error code, and uses an OK upgrade meta unless a Meta is given.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.common.ResultSetUserAlerts;
import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class UserAlertResponses {

    public static class ResultSetUserAlertResponse extends FormattedResponse {
        
        public ResultSetUserAlerts response;
        
        /**
         * The parameter named favorites holds the user-alert result set, which is stored in
         * response; a null Meta is kept as null.
         */
        public ResultSetUserAlertResponse(ResultSetUserAlerts favorites, Meta meta) {
            this.response = favorites;
            this.ok = 1;
            this.meta = meta;
        }

        public ResultSetUserAlerts getResponse() {
            return response;
        }

        public void setResponse(ResultSetUserAlerts response) {
            this.response = response;
        }
        
        
    }
    
    
    /**
     * Error code USER_ALERT_ALREADY_EXISTS; the no-argument form attaches an OK upgrade meta.
     */
    public static class UserAlertAlreadyExistsResponse extends FormattedResponse {
        
        public UserAlertAlreadyExistsResponse() {
            ok = 0;
            error = "USER_ALERT_ALREADY_EXISTS";
            meta = new UpgradeOkMeta();
        }
        
        public UserAlertAlreadyExistsResponse(Meta meta) {
            ok = 0;
            error = "USER_ALERT_ALREADY_EXISTS";
            this.meta = meta;
        }
      
        
    }
    
    /**
     * Error code USER_ALERT_NOT_FOUND; the no-argument form attaches an OK upgrade meta.
     */
    public static class UserAlertNotFoundResponse extends FormattedResponse {
        
        public UserAlertNotFoundResponse() {
            ok = 0;
            error = "USER_ALERT_NOT_FOUND";
            meta = new UpgradeOkMeta();
        }
        
        public UserAlertNotFoundResponse(Meta meta) {
            ok = 0;
            error = "USER_ALERT_NOT_FOUND";
            this.meta = meta;
        }
      
        
    }
    
    
    
    
}
