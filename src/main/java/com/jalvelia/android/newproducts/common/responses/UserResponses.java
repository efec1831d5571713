/*
 * Defines three user response payloads: one wraps a ClientUser, one carries an alerts-active
 * value, and one carries a frequency code. Each constructor stores its single value and the meta,
 * then sets the inherited ok flag to 1. The accessors only read and write those fields.
 */
package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.models.meta.Meta;

public class UserResponses {

    public static class ClientUserResponse extends FormattedResponse {
        public ClientUser user;

        public ClientUserResponse(ClientUser user, Meta meta) {
            this.user = user;
            this.ok = 1;
            this.meta = meta;
        }

        public ClientUser getUser() {
            return user;
        }

        /**
         * The parameter is named response but sets the user field.
         */
        public void setUser(ClientUser response) {
            this.user = response;
        }
    }


    public static class ClientUserGetAlertsActiveResponse extends FormattedResponse {
        /**
         * Kept as a String, not a Boolean, so the value passes through exactly as the caller
         * supplied it.
         */
        public String are_alerts_active;

        public ClientUserGetAlertsActiveResponse(String are_alerts_active, Meta meta) {
            this.are_alerts_active = are_alerts_active;
            this.meta = meta;
            this.ok = 1;
        }

        public String getAre_alerts_active() {
            return are_alerts_active;
        }

        public void setAre_alerts_active(String are_alerts_active) {
            this.are_alerts_active = are_alerts_active;
        }
    }

    public static class ClientUserGetAlertsFrequencyResponse extends FormattedResponse {
        /**
         * Stored as given; nothing here checks it against any set of codes.
         */
        public String frequency_code;

        public ClientUserGetAlertsFrequencyResponse(String frequency_code, Meta meta) {
            this.frequency_code = frequency_code;
            this.meta = meta;
            this.ok = 1;
        }

        public String getFrequency_code() {
            return this.frequency_code;
        }

        public void setFrequency_code(String frequency_code) {
            this.frequency_code = frequency_code;
        }

    }
}
