/*
 * Exception type that delegates everything to AndroidException. Its constructor relays the Context
 * and Class template, and nothing else is declared.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class NotRelevantException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public NotRelevantException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
