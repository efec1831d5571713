/*
 * Defines one search response that wraps a ClientResultSetSearchAds in its response field, stores
 * the given meta, and sets the inherited ok flag to 1.
 */
package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.ClientResultSetSearchAds;
import com.jalvelia.android.newproducts.common.models.meta.Meta;

public class SearchResponses {

    public static class ClientSearchResultSet extends FormattedResponse {
        public ClientResultSetSearchAds response;

        public ClientSearchResultSet(ClientResultSetSearchAds res, Meta meta) {
            this.response = res;
            this.ok = 1;
            this.meta = meta;
        }

        public ClientResultSetSearchAds getResponse() {
            return response;
        }

        public void setResponse(ClientResultSetSearchAds response) {
            this.response = response;
        }
    }
}
