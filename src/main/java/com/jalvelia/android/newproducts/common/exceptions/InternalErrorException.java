/*
 * Distinct catchable type built on AndroidException. The constructor passes the Context and the
 * Class template upward without doing anything else.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InternalErrorException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public InternalErrorException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
