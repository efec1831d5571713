/*
 * Defines two saved-ad response payloads: one carries a numeric cjid, and the other wraps a
 * ClientResultSetUserSavedAds. Each constructor stores its value and the given meta, then sets the
 * inherited ok flag to 1.
 */
package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.ClientResultSetUserSavedAds;
import com.jalvelia.android.newproducts.common.models.meta.Meta;

public class SavedAdsResponses {

    public static class ClientUserSaveAdResponse extends FormattedResponse {
        public int cjid;

        public ClientUserSaveAdResponse(int cjid, Meta meta) {
            this.cjid = cjid;
            this.meta = meta;
            this.ok = 1;
        }

        public int getCjid() {
            return cjid;
        }

        public void setCjid(int cjid) {
            this.cjid = cjid;
        }
    }

    public static class ClientResultSetSavedAdsResponse extends FormattedResponse {
        public ClientResultSetUserSavedAds results;

        public ClientResultSetSavedAdsResponse(ClientResultSetUserSavedAds res, Meta meta) {
            this.results = res;
            this.ok = 1;
            this.meta = meta;
        }

        /**
         * getResponse and setResponse read and write the field named results, not a field named
         * response as in the other result-set wrappers.
         */
        public ClientResultSetUserSavedAds getResponse() {
            return results;
        }

        public void setResponse(ClientResultSetUserSavedAds response) {
            this.results = response;
        }
    }
}
