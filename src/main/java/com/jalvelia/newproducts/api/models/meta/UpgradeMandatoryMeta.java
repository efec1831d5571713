/*
 * Builds a Meta whose upgrade status is preset to the mandatory-upgrade constant.
 */
package com.jalvelia.newproducts.api.models.meta;

public class UpgradeMandatoryMeta extends Meta {

	public UpgradeMandatoryMeta() {
		// The MetaStatus must be attached first because upgrade starts as null, so the next line
		// would otherwise fail.
		this.setUpgrade(new MetaStatus());
		this.getUpgrade().setStatus(Meta.META_UPGRADE_MANDATORY);
	}
	
}
