/*
 * Holds the upgrade status attached to responses; the constants are the status strings that the
 * preset subclasses write into it.
 */
package com.jalvelia.android.newproducts.common.models.meta;

public class Meta {
    /**
     * Starts null, so getUpgrade returns null until a status is set.
     */
    public MetaStatus upgrade = null;
    public static final String META_OK = "OK";
    public static final String META_UPGRADE_RECOMMENDED = "UPGRADE_RECOMMENDED";
    public static final String META_UPGRADE_MANDATORY = "UPGRADE_MANDATORY";

    public MetaStatus getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(MetaStatus upgrade) {
        this.upgrade = upgrade;
    }
}
