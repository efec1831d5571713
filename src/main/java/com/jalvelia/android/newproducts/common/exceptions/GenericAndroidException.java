/*
 * Interface with one method, execute, which takes no arguments and returns nothing.
 */
package com.jalvelia.android.newproducts.common.exceptions;

public interface GenericAndroidException {	
	public void execute();	
}
