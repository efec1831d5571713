package com.jalvelia.android.newproducts.common.models;

/**
 * One row of the browse lists: a keyword category or a location, with its number of ads.
 */
public class Suggestion {
    private String name;
    private String count;
    private String cjid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCjid() {
        return cjid;
    }

    public void setCjid(String cjid) {
        this.cjid = cjid;
    }
}
