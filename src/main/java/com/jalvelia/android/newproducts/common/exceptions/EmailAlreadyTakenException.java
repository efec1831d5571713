/*
 * Adds no fields or logic to AndroidException. The single constructor forwards the Context and
 * Class template, giving callers a distinct type to catch.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class EmailAlreadyTakenException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public EmailAlreadyTakenException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
