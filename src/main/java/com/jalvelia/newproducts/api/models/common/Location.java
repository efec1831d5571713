package com.jalvelia.newproducts.api.models.common;

import java.util.List;

/**
 * A place: its id, its name, its full name and the places it holds.
 */
public class Location {
    public String cjid;
    public String name;
    public String basename;
    public List<Location> children;
}
