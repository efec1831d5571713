/*
 * Defines two account response payloads: one keyed by a numeric cjid, and one that carries a
 * ClientUser and an auth token. Each constructor copies its arguments into public snake_case
 * fields, fills the inherited meta, and sets the inherited ok flag to 1; no other logic runs. Both
 * share the new-on-application flag, the generated password and the missing-field list, and every
 * field has a matching getter and setter.
 */
package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.models.meta.Meta;

import java.util.List;

public class AccountResponses {

    public static class ClientUserNewUserResponse extends FormattedResponse {
        public int cjid;
        public Boolean is_new_on_application;
        public String generated_password = null;//just default, it is null off course
        public List<String> missing_fields = null;

        /**
         * The null defaults above are overwritten by whatever is passed here, so these fields end
         * up null only when the caller passes null.
         */
        public ClientUserNewUserResponse(int cjid, Boolean isNew, Meta meta, String generated_password,
                                         List<String> missingFields) {
            this.cjid = cjid;
            this.meta = meta;
            // isNew is a boxed Boolean, so a null argument is stored as null rather than false.
            this.is_new_on_application = isNew;
            // Set to 1 unconditionally in every constructor in this file, whatever the other
            // arguments hold.
            this.ok = 1;
            this.generated_password = generated_password;
            // The list reference is stored, not copied, so later changes by the caller show up in
            // this response.
            this.missing_fields = missingFields;
        }

        public int getCjid() {
            return cjid;
        }

        public void setCjid(int cjid) {
            this.cjid = cjid;
        }

        public Boolean getIs_new_on_application() {
            return is_new_on_application;
        }

        public void setIs_new_on_application(Boolean is_new_on_application) {
            this.is_new_on_application = is_new_on_application;
        }

        public String getGenerated_password() {
            return generated_password;
        }

        public void setGenerated_password(String generated_password) {
            this.generated_password = generated_password;
        }

        public List<String> getMissing_fields() {
            return missing_fields;
        }

        public void setMissing_fields(List<String> missing_fields) {
            this.missing_fields = missing_fields;
        }
    }

    /**
     * Has the same shape as the new-user response, with a ClientUser and auth_token in place of
     * the numeric cjid.
     */
    public static class ClientUserNewSessionResponse extends FormattedResponse {
        public ClientUser user;
        public String auth_token;
        public Boolean is_new_on_application;
        public String generated_password = null;//just default, it is null off course
        public List<String> missing_fields = null;

        public ClientUserNewSessionResponse(ClientUser user, String auth_token, Boolean isNew, Meta meta,
                                            String generated_password, List<String> missingFields) {
            this.user = user;
            this.auth_token = auth_token;
            this.meta = meta;
            this.is_new_on_application = isNew;
            this.ok = 1;
            this.generated_password = generated_password;
            this.missing_fields = missingFields;
        }

        public ClientUser getUser() {
            return user;
        }

        public void setUser(ClientUser user) {
            this.user = user;
        }

        /**
         * getToken and setToken read and write auth_token; the accessor name does not match the
         * field name.
         */
        public String getToken() {
            return auth_token;
        }

        public void setToken(String auth_token) {
            this.auth_token = auth_token;
        }

        public Boolean getIs_new_on_application() {
            return is_new_on_application;
        }

        public void setIs_new_on_application(Boolean is_new_on_application) {
            this.is_new_on_application = is_new_on_application;
        }

        public String getGenerated_password() {
            return generated_password;
        }

        public void setGenerated_password(String generated_password) {
            this.generated_password = generated_password;
        }

        public List<String> getMissing_fields() {
            return missing_fields;
        }

        public void setMissing_fields(List<String> missing_fields) {
            this.missing_fields = missing_fields;
        }
    }
}
