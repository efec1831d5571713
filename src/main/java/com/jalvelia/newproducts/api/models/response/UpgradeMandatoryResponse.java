/*
 * Failure response reporting a mandatory upgrade: ok is 0, error is UPGRADE_MANDATORY, and by
 * default meta also carries the mandatory status, so both fields agree.
 */
package com.jalvelia.newproducts.api.models.response;

import com.jalvelia.newproducts.api.models.meta.Meta;
import com.jalvelia.newproducts.api.models.meta.UpgradeMandatoryMeta;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element name used when this response is marshalled to XML.
 */
@XmlRootElement(name = "meetme")
public class UpgradeMandatoryResponse extends FormattedResponse {

    
    public UpgradeMandatoryResponse() {
        ok = 0;
        error = "UPGRADE_MANDATORY";
        meta = new UpgradeMandatoryMeta();
    }
    
    /**
     * With a supplied Meta, the error still reads UPGRADE_MANDATORY even if that Meta's status
     * differs.
     */
    public UpgradeMandatoryResponse(Meta meta) {
        ok = 0;
        error = "UPGRADE_MANDATORY";
        this.meta = meta;
    }
    

    
}
