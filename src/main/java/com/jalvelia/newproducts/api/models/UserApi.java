package com.jalvelia.newproducts.api.models;

import com.jalvelia.newproducts.api.models.common.User;

/**
 * The user as the API hands it out with a new session.
 */
public class UserApi extends User {
}
