/*
 * AndroidException subclass with no added logic. The constructor passes the Context and Class
 * template up, giving handlers a type to catch separately.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class NotFoundException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public NotFoundException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
