/*
 * Its own exception type, otherwise identical to AndroidException: the constructor just forwards
 * the Context and the Class template it receives.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class NetworkErrorException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public NetworkErrorException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
