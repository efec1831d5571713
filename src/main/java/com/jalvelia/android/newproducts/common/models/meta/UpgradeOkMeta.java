/*
 * Builds a Meta preset to a fresh MetaStatus that holds the OK status string.
 */
package com.jalvelia.android.newproducts.common.models.meta;

public class UpgradeOkMeta extends Meta {

    public UpgradeOkMeta() {
        super();
        this.setUpgrade(new MetaStatus());
        this.getUpgrade().setStatus(Meta.META_OK);
    }

}
