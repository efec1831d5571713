/*
 * Exception subtype that adds nothing to AndroidException. Its constructor forwards the Context
 * and the Class template, and it exists as a separately catchable type.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class BadRequestException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public BadRequestException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
