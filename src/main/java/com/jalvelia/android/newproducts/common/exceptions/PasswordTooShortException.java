/*
 * Catchable subtype of AndroidException. Its only constructor forwards the Context and the Class
 * template to the parent without further work.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class PasswordTooShortException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public PasswordTooShortException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
