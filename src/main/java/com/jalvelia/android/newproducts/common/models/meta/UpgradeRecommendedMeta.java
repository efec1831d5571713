/*
 * Builds a Meta preset to a fresh MetaStatus that holds the recommended-upgrade status string.
 */
package com.jalvelia.android.newproducts.common.models.meta;

public class UpgradeRecommendedMeta extends Meta {

    public UpgradeRecommendedMeta() {
        super();
        this.setUpgrade(new MetaStatus());
        this.getUpgrade().setStatus(Meta.META_UPGRADE_RECOMMENDED);
    }

}
