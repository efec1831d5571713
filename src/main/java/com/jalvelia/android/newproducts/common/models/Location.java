package com.jalvelia.android.newproducts.common.models;

import java.util.List;

/**
 * A place as the search service names it: its id, its name, its full name and the places it holds.
 */
public class Location {
    public String cjid;
    public String name;
    public String basename;
    public List<Location> children;

    public String getCjid() {
        return cjid;
    }

    public String getName() {
        return name;
    }

    public String getBasename() {
        return basename;
    }

    public List<Location> getChildren() {
        return children;
    }
}
