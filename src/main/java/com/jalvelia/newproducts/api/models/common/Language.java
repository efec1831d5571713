/*
 * Holds a language as three public strings, each with a getter and setter that only read or assign
 * it; nothing checks or links code and default_locale_code.
 */
package com.jalvelia.newproducts.api.models.common;

public class Language {

    public String code;
    public String default_locale_code;
    public String name_en;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code=code;
    }

    public String getDefault_locale_code() {
        return default_locale_code;
    }

    public void setDefault_locale_code(String default_locale_code) {
        this.default_locale_code=default_locale_code;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en=name_en;
    }
}
