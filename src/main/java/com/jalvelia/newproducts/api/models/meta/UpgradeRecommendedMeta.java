/*
 * Builds a Meta whose upgrade status is preset to the recommended-upgrade constant.
 */
package com.jalvelia.newproducts.api.models.meta;

public class UpgradeRecommendedMeta extends Meta {

	public UpgradeRecommendedMeta() {
		this.setUpgrade(new MetaStatus());
		this.getUpgrade().setStatus(Meta.META_UPGRADE_RECOMMENDED);
	}
	
}
