/*
 * Separately catchable subclass of AndroidException. Its only constructor passes the given Context
 * and Class template straight to the superclass.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class DatabaseMaintenanceException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public DatabaseMaintenanceException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
