/*
 * Holds a photo's cjid and url with plain accessors.
 */
package com.jalvelia.newproducts.api.models.common;

public class Photo {
    /**
     * Starts at -1, so an unset value differs from 0.
     */
    public int cjid=-1;
    public String url;
    
    public int getCjid() {
        return cjid;
    }

    public void setCjid(int cjid) {
        this.cjid=cjid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url=url;
    }
}
