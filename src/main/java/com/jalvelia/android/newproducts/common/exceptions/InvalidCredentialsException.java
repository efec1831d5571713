/*
 * Thin AndroidException subclass: its one constructor delegates the Context and Class template to
 * the superclass and adds no state of its own.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InvalidCredentialsException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public InvalidCredentialsException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
