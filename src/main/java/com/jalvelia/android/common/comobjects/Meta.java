/*
 * Carries an optional MetaStatus named upgrade, which stays null until setUpgrade is called.
 */
package com.jalvelia.android.common.comobjects;

import com.jalvelia.android.newproducts.common.models.meta.MetaStatus;

public class Meta {
    public MetaStatus upgrade = null;

    public MetaStatus getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(MetaStatus metaStatus) {
        this.upgrade = metaStatus;
    }

}
