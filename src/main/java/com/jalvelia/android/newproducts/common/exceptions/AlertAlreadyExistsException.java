/*
 * Exception type with no behaviour of its own: the constructor hands the Android Context and a
 * Class template unchanged to AndroidException.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class AlertAlreadyExistsException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public AlertAlreadyExistsException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
