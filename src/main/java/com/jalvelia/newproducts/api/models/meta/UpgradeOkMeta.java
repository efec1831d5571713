/*
 * Builds a Meta whose upgrade status is preset to the OK constant.
 */
package com.jalvelia.newproducts.api.models.meta;

public class UpgradeOkMeta extends Meta {

	public UpgradeOkMeta() {
		this.setUpgrade(new MetaStatus());
		this.getUpgrade().setStatus(Meta.META_OK);
	}
	
}
