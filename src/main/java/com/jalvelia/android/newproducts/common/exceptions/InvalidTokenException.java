/*
 * Separately catchable AndroidException subtype. The Context and Class template given to the
 * constructor go straight to the superclass constructor.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InvalidTokenException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public InvalidTokenException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
