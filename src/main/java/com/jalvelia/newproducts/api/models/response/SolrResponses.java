/*
 * Collects three failure responses for Solr problems, each with ok set to 0, its own error code,
 * and an OK upgrade meta unless the caller supplies a Meta.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class SolrResponses {
    
    /**
     * Error code SOLR_SEARCH_ERROR.
     */
    public static class SolrSearchResponse extends FormattedResponse {
        
        public SolrSearchResponse() {
            ok = 0;
            error = "SOLR_SEARCH_ERROR";
            meta = new UpgradeOkMeta();
        }
        
        /**
         * No default is applied here, so a null Meta leaves meta null; the same holds for the
         * other Meta constructors in this file.
         */
        public SolrSearchResponse(Meta meta) {
            ok = 0;
            error = "SOLR_SEARCH_ERROR";
            this.meta = meta;
        }
        
    }
    
    /**
     * Error code SOLR_STATUS_CODE_ERROR, distinct from the search error above.
     */
    public static class SolrStatusCodeResponse extends FormattedResponse {
        
        public SolrStatusCodeResponse() {
            ok = 0;
            error = "SOLR_STATUS_CODE_ERROR";
            meta = new UpgradeOkMeta();
        }
        
        public SolrStatusCodeResponse(Meta meta) {
            ok = 0;
            error = "SOLR_STATUS_CODE_ERROR";
            this.meta = meta;
        }


    }

    /**
     * Error code SOLR_AD_NOT_FOUND_ERROR.
     */
    public static class SolrAdNotFoundResponse extends FormattedResponse {
        
        public SolrAdNotFoundResponse() {
            ok = 0;
            error = "SOLR_AD_NOT_FOUND_ERROR";
            meta = new UpgradeOkMeta();
        }
        
        public SolrAdNotFoundResponse(Meta meta) {
            ok = 0;
            error = "SOLR_AD_NOT_FOUND_ERROR";
            this.meta = meta;
        }
      
        
    }

}
