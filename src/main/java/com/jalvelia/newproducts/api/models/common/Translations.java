/*
 * A serializable nested map: each string key maps to its own string-to-string map.
 */
package com.jalvelia.newproducts.api.models.common;

import java.util.HashMap;

public class Translations extends HashMap<String, HashMap<String, String>> {
    private static final long serialVersionUID = 1L;
}
