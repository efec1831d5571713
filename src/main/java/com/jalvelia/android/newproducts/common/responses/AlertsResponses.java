/*
 * Defines two alert response payloads: one carries a numeric cjid, and the other wraps a
 * ClientResultSetUserAlerts. Each constructor stores its value and the given meta, then sets the
 * inherited ok flag to 1.
 */
package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.ClientResultSetUserAlerts;
import com.jalvelia.android.newproducts.common.models.meta.Meta;

public class AlertsResponses {

    public static class ClientUserSaveAlertResponse extends FormattedResponse {
        public int cjid;

        /**
         * cjid is a primitive int, so this response always carries a number and never null.
         */
        public ClientUserSaveAlertResponse(int cjid, Meta meta) {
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

    public static class ClientResultSetAlertsResponse extends FormattedResponse {
        public ClientResultSetUserAlerts response;

        /**
         * The assignment order differs from the cjid response, but the result is the same: the
         * wrapped result set, ok set to 1, and meta.
         */
        public ClientResultSetAlertsResponse(ClientResultSetUserAlerts res, Meta meta) {
            this.response = res;
            this.ok = 1;
            this.meta = meta;
        }

        public ClientResultSetUserAlerts getResponse() {
            return response;
        }

        public void setResponse(ClientResultSetUserAlerts response) {
            this.response = response;
        }
    }
}
