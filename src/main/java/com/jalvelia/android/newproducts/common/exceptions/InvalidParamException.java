/*
 * Subclass of AndroidException with a single constructor that hands the Context and Class template
 * to the parent. It has no other members.
 */
package com.jalvelia.android.newproducts.common.exceptions;

import android.content.Context;

public class InvalidParamException extends AndroidException {
	
	// ----------------------------------------------------
	//	Constructors
	// ----------------------------------------------------
	
	public InvalidParamException(Context ctx, Class<?> template)
	{
		super(ctx, template);
	}
	
	private static final long serialVersionUID = 1L;
}
