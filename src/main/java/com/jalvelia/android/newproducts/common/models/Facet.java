package com.jalvelia.android.newproducts.common.models;

/**
 * One entry of a facet list of a search reply.
 */
public class Facet {
}
