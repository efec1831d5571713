/*
 * Groups facet lists for a search result, one List<Facet> per field, and ResultSetSearchAds
 * carries it in its facets field. Each list is null until set, and every getter returns the stored
 * list itself, so changes made through it show here.
 */
package com.jalvelia.android.newproducts.common.models;

import java.util.List;

public class ResultSetFacets {

    /**
     * price, property_type_code, year, mileage and kilometer share names with AdOnline fields;
     * color_code has no counterpart there.
     */
    public List<Facet> price;
    public List<Facet> property_type_code;
    public List<Facet> color_code;
    public List<Facet> year;
    public List<Facet> mileage;
    public List<Facet> kilometer;

    public List<Facet> getColor_code() {
        return color_code;
    }

    public void setColor_code(List<Facet> color_code) {
        this.color_code = color_code;
    }

    public List<Facet> getYear() {
        return year;
    }

    public void setYear(List<Facet> year) {
        this.year = year;
    }

    public List<Facet> getMileage() {
        return mileage;
    }

    public void setMileage(List<Facet> mileage) {
        this.mileage = mileage;
    }

    public List<Facet> getKilometer() {
        return kilometer;
    }

    public void setKilometer(List<Facet> kilometer) {
        this.kilometer = kilometer;
    }

    public List<Facet> getPrice() {
        return this.price;
    }

    public void setPrice(List<Facet> price) {
        this.price = price;
    }

    public List<Facet> getProperty_type_code() {
        return this.property_type_code;
    }

    public void setProperty_type_code(List<Facet> property_type_code) {
        this.property_type_code = property_type_code;
    }
}
