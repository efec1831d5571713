package com.jalvelia.newproducts.api.models.meta;

/**
 * <h2>Meta class</h2>
 * <p>
 * This class contains informations that have to merged with the
 * services response.
 * 
 *
 */
public class Meta {
	
	public final static String META_UPGRADE_MANDATORY = "UPGRADE_MANDATORY";
	
	public final static String META_UPGRADE_RECOMMENDED = "UPGRADE_RECOMMENDED";
	
	public final static String META_OK = "OK";
	
	/**
	 * Stays null unless set; each Upgrade*Meta subclass always fills it in its constructor, so a
	 * bare Meta serializes without a status.
	 */
	public MetaStatus upgrade = null;

	/**
	 * Gets upgrade.
	 *
	 * @return the upgrade
	 */
	public MetaStatus getUpgrade() {
		return upgrade;
	}


	/**
	 * Sets upgrade.
	 *
	 * @param upgrade the upgrade to set
	 */
	public void setUpgrade(MetaStatus upgrade) {
		this.upgrade = upgrade;
	}

	
	
}
