package com.jalvelia.android.newproducts.common.models;

import java.util.List;

/**
 * A keyword category with its number of ads and its sub-categories.
 */
public class Model {
    public String name;
    public String count;
    public List<Model> children;

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public List<Model> getChildren() {
        return children;
    }
}
