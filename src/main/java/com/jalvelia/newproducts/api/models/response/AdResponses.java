/*
 * Wraps an ad search result set in a success response: ok is set to 1, and the given result set
 * and Meta are stored as passed, with no default meta.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.common.ResultSetSearchAds;
import com.jalvelia.newproducts.api.models.meta.Meta;

public class AdResponses {
    
    public static class ResultSetAdResponse extends FormattedResponse {
        
        /**
         * Exposed both as a public field and through the getter and setter below.
         */
        public ResultSetSearchAds response;
        
        public ResultSetAdResponse(ResultSetSearchAds resultSet, Meta meta) {
            this.response = resultSet;
            this.ok = 1;
            this.meta = meta;
        }

        public ResultSetSearchAds getResponse() {
            return response;
        }

        public void setResponse(ResultSetSearchAds response) {
            this.response = response;
        }
        
        
    }
    
}
