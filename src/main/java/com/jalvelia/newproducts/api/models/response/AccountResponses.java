/*
 * Groups the response types for account operations as static nested classes of a holder that has
 * no state of its own. Two are failures that set ok to 0 with a fixed error code and fall back to
 * an OK upgrade meta when no Meta is given. The third is the success result of opening a session:
 * it carries the user, token and optional extras, and sets ok to 1.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.UserApi;
import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

import java.util.List;

public class AccountResponses {
    
    /**
     * Failure with error code INVALID_EMAIL; UserResponses has a class of the same name and
     * behaviour, so the import decides which type is used.
     */
    public static class InvalidEmailResponse extends FormattedResponse {
        
        public InvalidEmailResponse() {
            ok = 0;
            error = "INVALID_EMAIL";
            meta = new UpgradeOkMeta();
        }
        
        public InvalidEmailResponse(Meta meta) {
            ok = 0;
            error = "INVALID_EMAIL";
            this.meta = meta;
        }
      
        
    }
    
    /**
     * Failure with error code MAIL_SEND_ERROR.
     */
    public static class MailSendResponse extends FormattedResponse {
        
        public MailSendResponse() {
            ok = 0;
            error = "MAIL_SEND_ERROR";
            meta = new UpgradeOkMeta();
        }
        
        public MailSendResponse(Meta meta) {
            ok = 0;
            error = "MAIL_SEND_ERROR";
            this.meta = meta;
        }
      
        
    }

    /**
     * Success payload for a new session; the caller's Meta is stored as given, so passing null
     * leaves meta null instead of an OK meta.
     */
    public static class UserNewSessionResponse extends FormattedResponse {
        
        public UserApi user;
        public String token;
        public Boolean is_new_on_application;
        /**
         * Null whenever the constructor receives a null password.
         */
        public String generated_password = null;
        public List<String> missing_fields = null;
        
        
        /**
         * The password argument is stored in generated_password, and missing_fields keeps the
         * caller's list reference, so later changes to that list show up in this response.
         */
        public UserNewSessionResponse(UserApi user, String token,
                Boolean is_new_on_application, Meta meta, String password, List<String> missing_fields) {
            super();
            this.user = user;
            this.token = token;
            this.meta = meta;
            this.is_new_on_application = is_new_on_application;
            // ok is fixed at 1 because this type only represents a successful session.
            this.ok = 1;
            this.generated_password = password;
            this.missing_fields = missing_fields;
        }
        
        
        
        public UserApi getUser() {
            return user;
        }

        public void setUser(UserApi user) {
            this.user = user;
        }
        
        

        public String getToken() {
            return token;
        }



        public void setToken(String token) {
            this.token = token;
        }


        
        /**
         * Getter and setter names keep the snake_case field names of the public fields.
         */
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
