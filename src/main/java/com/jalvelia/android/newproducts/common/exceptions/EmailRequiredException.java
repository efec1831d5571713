/*
 * AndroidException subtype whose constructor only relays the Context and the Class template to its
 * parent, so catch blocks can single it out.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class EmailRequiredException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public EmailRequiredException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
