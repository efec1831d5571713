/*
 * Exception type holding nothing beyond AndroidException. The constructor forwards the Context and
 * Class template so that this case can be caught separately.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InvalidEmailException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public InvalidEmailException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
