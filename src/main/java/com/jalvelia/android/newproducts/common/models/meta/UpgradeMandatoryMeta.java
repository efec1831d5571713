/*
 * Builds a Meta preset to a fresh MetaStatus that holds the mandatory-upgrade status string.
 */
package com.jalvelia.android.newproducts.common.models.meta;

public class UpgradeMandatoryMeta extends Meta {

    public UpgradeMandatoryMeta() {
        super();
        // This must run before getUpgrade, which would otherwise return null and fail on
        // setStatus.
        this.setUpgrade(new MetaStatus());
        this.getUpgrade().setStatus(Meta.META_UPGRADE_MANDATORY);
    }

}
