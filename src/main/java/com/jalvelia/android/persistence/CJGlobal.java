/*
 * Application class that adds nothing to the state it inherits from NPGlobal.
 */
package com.jalvelia.android.persistence;

public class CJGlobal extends NPGlobal {

}
