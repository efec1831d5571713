/*
 * Defines the saved-ad result and its two failure cases as nested response types. The result type
 * sets ok to 1 and stores the given saved-ad set and Meta as passed. Each failure sets ok to 0 and
 * a fixed error code, and uses an OK upgrade meta unless a Meta is given.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.common.ResultSetUserSavedAds;
import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class UserSavedAdResponses {

    
    
    public static class ResultSetUserSavedAdResponse extends FormattedResponse {
        
        public ResultSetUserSavedAds response;
        
        /**
         * The parameter named favorites holds the saved-ad result set, which is stored in
         * response; a null Meta is kept as null.
         */
        public ResultSetUserSavedAdResponse(ResultSetUserSavedAds favorites, Meta meta) {
            this.response = favorites;
            this.ok = 1;
            this.meta = meta;
        }

        public ResultSetUserSavedAds getResponse() {
            return response;
        }

        public void setResponse(ResultSetUserSavedAds response) {
            this.response = response;
        }
        
        
    }
    
    
    /**
     * Error code USER_SAVED_AD_ALREADY_EXISTS; the no-argument form attaches an OK upgrade meta.
     */
    public static class UserSavedAdAlreadyExistsResponse extends FormattedResponse {
        
        public UserSavedAdAlreadyExistsResponse() {
            ok = 0;
            error = "USER_SAVED_AD_ALREADY_EXISTS";
            meta = new UpgradeOkMeta();
        }
        
        public UserSavedAdAlreadyExistsResponse(Meta meta) {
            ok = 0;
            error = "USER_SAVED_AD_ALREADY_EXISTS";
            this.meta = meta;
        }
      
        
    }

    /**
     * Error code USER_SAVED_AD_NOT_FOUND; the no-argument form attaches an OK upgrade meta.
     */
    public static class UserSavedAdNotFoundResponse extends FormattedResponse {
        
        public UserSavedAdNotFoundResponse() {
            ok = 0;
            error = "USER_SAVED_AD_NOT_FOUND";
            meta = new UpgradeOkMeta();
        }
        
        public UserSavedAdNotFoundResponse(Meta meta) {
            ok = 0;
            error = "USER_SAVED_AD_NOT_FOUND";
            this.meta = meta;
        }
      
        
    }
    
}
