/*
 * Defines the user success response and four user-related failures as nested types. UserResponse
 * sets ok to 1 and keeps the given user and Meta as passed. Each failure sets ok to 0 and a fixed
 * error code, and falls back to an OK upgrade meta when built without a Meta.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.common.User;
import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeOkMeta;

public class UserResponses {
    
    /**
     * Holds a User from the common models package, unlike the session response in
     * AccountResponses, which holds a UserApi.
     */
    public static class UserResponse extends FormattedResponse {
        
        public User user;
        
        public UserResponse(User user, Meta meta) {
            this.user = user;
            this.ok = 1;
            this.meta = meta;
        }

        public User getUser() {
            return user;
        }

        /**
         * The parameter named response is the new user value.
         */
        public void setUser(User response) {
            this.user = response;
        }
        
        
    }
    
    /**
     * Error code USER_NOT_FOUND.
     */
    public static class UserNotFoundResponse extends FormattedResponse {
        
        public UserNotFoundResponse() {
            ok = 0;
            error = "USER_NOT_FOUND";
            meta = new UpgradeOkMeta();
        }
        
        public UserNotFoundResponse(Meta meta) {
            ok = 0;
            error = "USER_NOT_FOUND";
            this.meta = meta;
        }
      
        
    }
    
    /**
     * Same code and constructors as AccountResponses.InvalidEmailResponse but a distinct type, so
     * an instanceof check against one does not match the other.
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
     * Error code INVALID_PASSWORD, kept separate from PASSWORD_TOO_SHORT below.
     */
    public static class InvalidPasswordResponse extends FormattedResponse {
        
        public InvalidPasswordResponse() {
            ok = 0;
            error = "INVALID_PASSWORD";
            meta = new UpgradeOkMeta();
        }
        
        public InvalidPasswordResponse(Meta meta) {
            ok = 0;
            error = "INVALID_PASSWORD";
            this.meta = meta;
        }
      
        
    }
    
    /**
     * Error code PASSWORD_TOO_SHORT.
     */
    public static class PasswordTooShortResponse extends FormattedResponse {
        
        public PasswordTooShortResponse() {
            ok = 0;
            error = "PASSWORD_TOO_SHORT";
            meta = new UpgradeOkMeta();
        }
        
        public PasswordTooShortResponse(Meta meta) {
            ok = 0;
            error = "PASSWORD_TOO_SHORT";
            this.meta = meta;
        }
      
    }

}
