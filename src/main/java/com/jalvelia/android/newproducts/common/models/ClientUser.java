/*
 * Builds from a User by copying only first and last names; other fields stay unset.
 */
package com.jalvelia.android.newproducts.common.models;

public class ClientUser extends User {

    public ClientUser(User userApi) {
        this.setFirstname(userApi.getFirstname());
        this.setLastname(userApi.getLastname());
    }

    public ClientUser() {
        super();
    }
}
