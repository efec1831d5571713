/*
 * Adds no members to UserAlert; ClientResultSetUserAlerts uses it as its element type.
 */
package com.jalvelia.android.newproducts.common.models;

public class ClientUserAlert extends UserAlert{
}
